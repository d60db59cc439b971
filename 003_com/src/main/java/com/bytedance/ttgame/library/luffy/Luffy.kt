/*
 * Declares the key-value and remote-config contract. getInstance always returns
 * LuffyImpl.instance, so every caller shares one implementation. The get, put, remove, contains
 * and clear calls each name a repo, while the opt readers and addRemoteUpdateListener take only a
 * key. init takes a context and a LuffyConfig, both nullable.
 */
package com.bytedance.ttgame.library.luffy

import android.content.Context
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener
import jaldalix.common.host.LuffyConfig
import jaldalix.common.host.LuffyImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * Key-value and remote-config store: typed values per repo, and opt* readers of the remote
 * config repo. The host's implementation is LuffyImpl.
 */
abstract class Luffy {
    companion object {
        @JvmStatic
        fun getInstance(): Luffy = LuffyImpl.instance
    }

    abstract fun init(context: Context?, config: LuffyConfig?)
    abstract fun update()
    abstract fun getAll(repo: String): Map<String, Any>
    abstract fun getString(repo: String, key: String, defValue: String?): String?
    abstract fun getInt(repo: String, key: String, defValue: Int): Int
    abstract fun getLong(repo: String, key: String, defValue: Long): Long
    abstract fun getFloat(repo: String, key: String, defValue: Float): Float
    abstract fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean
    /**
     * getBytes and getStringSet declare nullable results even though their defaults are non-null,
     * so callers must still null-check what they get back.
     */
    abstract fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray?
    abstract fun getStringSet(repo: String, key: String, defValues: MutableSet<String>): MutableSet<String>?
    abstract fun putString(repo: String, key: String, value: String?)
    abstract fun putInt(repo: String, key: String, value: Int)
    abstract fun putLong(repo: String, key: String, value: Long)
    abstract fun putFloat(repo: String, key: String, value: Float)
    abstract fun putBoolean(repo: String, key: String, value: Boolean)
    abstract fun putBytes(repo: String, key: String, value: ByteArray)
    /**
     * Unlike the other put methods, this one accepts a nullable key and a nullable value.
     */
    abstract fun putStringSet(repo: String, key: String?, value: MutableSet<String>?)
    abstract fun remove(repo: String, key: String)
    abstract fun contains(repo: String, key: String): Boolean
    abstract fun clear(repo: String)
    /**
     * The listener is declared nullable; how a null listener is handled is left to LuffyImpl.
     */
    abstract fun addRemoteUpdateListener(key: String, listener: RemoteConfigListener?, callbackOnMainThread: Boolean)
    abstract fun optJsonObject(key: String): JSONObject?
    abstract fun optJsonArray(key: String): JSONArray?
    abstract fun optString(key: String, fallback: String): String?
    abstract fun optBoolean(key: String, defValue: Boolean): Boolean
    abstract fun optDouble(key: String, defValue: Double): Double
    abstract fun optInt(key: String, defValue: Int): Int
    abstract fun optLong(key: String, defValue: Long): Long
}
