/*
 * Gives one shared object that holds a key/value store and remote configuration lookups, and
 * passes each storage and config call to a service chosen at init time. init must run first: it
 * picks MainProcessService or SubProcessService from the config's isMainProcess flag and keeps it
 * in a volatile field. Most methods then check that field and pass the call on. If the service is
 * null or any Throwable is thrown, they log it and return the caller's default or an empty value,
 * so no error reaches the caller. The opt methods read strings from the "_gsdk_remote_config_repo"
 * repo and turn them into JSON or numbers here.
 */
package jaldalix.common.host

import android.content.Context

import com.bytedance.ttgame.library.luffy.Luffy
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Extends the library's Luffy base and overrides its storage and config entry points; callers
 * reach it through the companion's shared instance.
 */
class LuffyImpl : Luffy() {
    companion object {
        @JvmField
        val instance = LuffyImpl()

        fun getInstance(): LuffyImpl {
            return instance
        }
    }

    private val TAG = "LuffyImpl"

    @Volatile
    @JvmField
    var service: LuffyService? = null
    private var isMainProcess = true

    private var context: Context? = null

    /**
     * Both arguments must be non-null, since the !! operators throw otherwise. Calling init again
     * replaces the service, and later calls go to the new one.
     */
    override fun init(context: Context?, config: LuffyConfig?) {
        this.context = context!!.applicationContext
        isMainProcess = config!!.isMainProcess

        // Only this flag decides the implementation. True gives MainProcessService and false gives
        // SubProcessService, and each is built from the same context and config.
        if (isMainProcess) {
            service = MainProcessService(context, config)
            Logger.info(TAG, "do sdk init on main process")
        } else {
            service = SubProcessService(context, config)
            Logger.debug(TAG, "do sdk init on sub process")
        }
    }

    /**
     * Does nothing before init, and unlike the other methods it neither logs a null service nor
     * catches errors.
     */
    override fun update() {
        service?.update()
    }

    /**
     * Returns the service's map as it is; the new empty HashMap is returned only when the service
     * is null or the call fails.
     */
    override fun getAll(repo: String): Map<String, Any> {
        val map = HashMap<String, Any>()
        if (service != null) {
            try {
                // If the service returns null, or turns null after the check, the cast to a
                // non-null Map throws. The catch logs it and the empty map is returned.
                return service?.getAll(repo) as Map<String, Any>
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getAll",
                    "repo: $repo")
        }
        return map
    }

    /**
     * value starts as defValue, so a thrown exception or a null service still returns it. Example:
     * with no service, getString("a", "k", "x") logs "a+k" and returns "x".
     */
    override fun getString(repo: String, key: String, defValue: String?): String? {
        var value: String? = defValue
        if (service != null) {
            try {
                // The elvis operator also turns a null from the service into defValue, so a null
                // defValue can still come back as null.
                value = service?.getString(repo, key, defValue)
                        ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getString",
                    "$repo+$key")
        }
        return value
    }

    override fun getInt(repo: String, key: String, defValue: Int): Int {
        var value: Int = defValue
        if (service != null) {
            try {
                value = service?.getInt(repo, key, defValue) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getInt",
                    "$repo+$key")
        }
        return value
    }

    override fun getLong(repo: String, key: String, defValue: Long): Long {
        var value: Long = defValue
        if (service != null) {
            try {
                value = service?.getLong(repo, key, defValue) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getLong",
                    "$repo+$key")
        }
        return value
    }

    override fun getFloat(repo: String, key: String, defValue: Float): Float {
        var value: Float = defValue
        if (service != null) {
            try {
                value = service?.getFloat(repo, key, defValue) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getFloat",
                    "$repo+$key")
        }
        return value
    }

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
        var value: Boolean = defValue
        if (service != null) {
            try {
                value = service?.getBoolean(repo, key, defValue) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getBoolean",
                    "$repo+$key")
        }
        return value
    }

    /**
     * On fallback the same defValue array is returned, not a copy, so a caller that changes the
     * result also changes its own default.
     */
    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray? {
        var value: ByteArray? = defValue
        if (service != null) {
            try {
                value = service?.getBytes(repo, key, defValue)
                        ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getBytes",
                    "$repo+$key")
        }
        return value
    }

    /**
     * Like getBytes, it falls back to the very defValues set passed in.
     */
    override fun getStringSet(repo: String, key: String, defValues: MutableSet<String>): MutableSet<String>? {
        var value: MutableSet<String>? = defValues
        if (service != null) {
            try {
                value = service?.getStringSet(repo, key, defValues)
                        ?: defValues
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "getStringSet",
                    "$repo+$key")
        }
        return value
    }

    /**
     * Writes are fire-and-forget. With no service or on failure, the value is dropped after
     * logging and the caller is not told.
     */
    override fun putString(repo: String, key: String, value: String?) {
        if (service != null) {
            try {
                service?.putString(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putString",
                    "$repo+$key")
        }
    }

    override fun putInt(repo: String, key: String, value: Int) {
        if (service != null) {
            try {
                service?.putInt(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putInt",
                    "$repo+$key")
        }
    }

    override fun putLong(repo: String, key: String, value: Long) {
        if (service != null) {
            try {
                service?.putLong(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putLong",
                    "$repo+$key")
        }
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        if (service != null) {
            try {
                service?.putFloat(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putFloat",
                    "$repo+$key")
        }
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        if (service != null) {
            try {
                service?.putBoolean(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putBoolean",
                    "$repo+$key")
        }
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        if (service != null) {
            try {
                service?.putBytes(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putBytes",
                    "$repo+$key")
        }
    }

    /**
     * key and value may be null here and go to the service unchanged; a null key is logged as
     * "repo+null".
     */
    override fun putStringSet(repo: String, key: String?, value: MutableSet<String>?) {
        if (service != null) {
            try {
                service?.putStringSet(repo, key, value)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "putStringSet",
                    "$repo+$key")
        }
    }

    override fun remove(repo: String, key: String) {
        if (service != null) {
            try {
                service?.remove(repo, key)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "remove",
                    "$repo+$key")
        }
    }

    /**
     * Returns false for an absent key, a null service and a failed call alike, so false does not
     * prove the key is absent.
     */
    override fun contains(repo: String, key: String): Boolean {
        if (service != null) {
            try {
                return service?.contains(repo, key) ?: false
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "contains",
                    "$repo+$key")
        }
        return false
    }

    /**
     * Unlike the other methods there is no null branch, so with no service the call is skipped
     * without logging.
     */
    override fun clear(repo: String) {
        try {
            service?.clear(repo)
        } catch (e: Throwable) {
            Logger.error(TAG, "$e")
        }
    }

    /**
     * The listener, which may be null, is wrapped together with callbackOnMainThread before
     * registration, so the thread choice goes with it to the service. With no service nothing is
     * registered, and the key is not logged.
     */
    override fun addRemoteUpdateListener(key: String, listener: RemoteConfigListener?, callbackOnMainThread: Boolean) {
        if (service != null) {
            try {
                service?.addRemoteUpdateListener(key, RemoteConfigListenerWrapper(listener, callbackOnMainThread))
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "addRemoteUpdateListener")
        }
    }

    /**
     * A missing key gives an empty object because the lookup defaults to "". Text that is not a
     * valid JSON object makes the constructor throw; the catch logs it and a new empty JSONObject
     * is returned. So callers cannot tell bad data from no data.
     */
    override fun optJsonObject(key: String): JSONObject? {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, "")
                return if (result.isNullOrEmpty()) JSONObject() else JSONObject(result)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "optJsonObject")
        }

        return JSONObject()
    }

    /**
     * Works like optJsonObject but builds a JSONArray. For example, a stored "[1,2]" yields a
     * two-element array, while "{}" fails to parse and yields an empty array.
     */
    override fun optJsonArray(key: String): JSONArray? {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, "")
                return if (result.isNullOrEmpty()) JSONArray() else JSONArray(result)
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "optJsonArray")
        }

        return JSONArray()
    }

    override fun optString(key: String, fallback: String): String? {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, fallback)
                // The service is asked with fallback as its default, so a missing key returns
                // fallback. Fallback is also used when the service returns null, throws, or is
                // null.
                return result ?: fallback
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "optString")
        }
        return fallback
    }

    /**
     * The raw string, which is "" when the key is missing, goes to ConfigValueParser; when the
     * parser gives null, defValue is returned.
     */
    override fun optBoolean(key: String, defValue: Boolean): Boolean {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, "")
                return ConfigValueParser.parseBoolean(result) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "optBoolean")
        }

        return defValue
    }

    /**
     * Same flow as optBoolean, using parseDouble; defValue also covers a null service and any
     * thrown error.
     */
    override fun optDouble(key: String, defValue: Double): Double {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, "")
                return ConfigValueParser.parseDouble(result) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "optDouble")
        }
        return defValue
    }

    /**
     * Same flow, using parseInt; a null from the parser, a null service or an exception all give
     * defValue.
     */
    override fun optInt(key: String, defValue: Int): Int {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, "")
                return ConfigValueParser.parseInt(result) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        }else {
            Logger.error(TAG, "service died or null", "optInt")
        }
        return defValue
    }

    /**
     * Same flow, using parseLong. All four boolean and numeric opt methods read through getString,
     * so they get the value as text and convert it here.
     */
    override fun optLong(key: String, defValue: Long): Long {
        if (service != null) {
            try {
                val result = service?.getString("_gsdk_remote_config_repo", key, "")
                return ConfigValueParser.parseLong(result) ?: defValue
            } catch (e: Throwable) {
                Logger.error(TAG, "$e")
            }
        } else {
            Logger.error(TAG, "service died or null", "optLong")
        }

        return defValue
    }

}
