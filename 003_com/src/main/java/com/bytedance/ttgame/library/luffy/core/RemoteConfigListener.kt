package com.bytedance.ttgame.library.luffy.core

/**
 * Told when a key of the remote config repo gets a new value.
 */
interface RemoteConfigListener {
    fun onUpdate(key: String, value: String?)
}
