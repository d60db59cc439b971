package jaldalix.common.host

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * The store in the main process: one SharedPreferences file per repo. Writes to the remote config
 * repo ("_gsdk_remote_config_repo") are how remote settings land, so they tell the listeners
 * registered for that key.
 */
open class MainProcessService(context: Context, config: LuffyConfig) : LuffyService {
    companion object {
        const val REMOTE_CONFIG_REPO = "_gsdk_remote_config_repo"
        private const val TAG = "LuffyService"
    }

    private val appContext: Context = context.applicationContext ?: context
    private val listeners = mutableMapOf<String, MutableList<RemoteConfigListenerWrapper>>()

    protected open fun prefs(repo: String): SharedPreferences =
        appContext.getSharedPreferences("luffy_$repo", Context.MODE_PRIVATE)

    /** There is no remote settings server in this app: the remote repo holds what was written to it. */
    override fun update() {
        Logger.info(TAG, "update: remote config repo has ${prefs(REMOTE_CONFIG_REPO).all.size} keys")
    }

    override fun getAll(repo: String): Map<String, *>? = prefs(repo).all

    override fun getString(repo: String, key: String, defValue: String?): String? = prefs(repo).getString(key, defValue)

    override fun getInt(repo: String, key: String, defValue: Int): Int? = prefs(repo).getInt(key, defValue)

    override fun getLong(repo: String, key: String, defValue: Long): Long? = prefs(repo).getLong(key, defValue)

    override fun getFloat(repo: String, key: String, defValue: Float): Float? = prefs(repo).getFloat(key, defValue)

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean? =
        prefs(repo).getBoolean(key, defValue)

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray? =
        prefs(repo).getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: defValue

    override fun getStringSet(repo: String, key: String, defValues: MutableSet<String>): MutableSet<String>? =
        prefs(repo).getStringSet(key, defValues)?.toMutableSet()

    override fun putString(repo: String, key: String, value: String?) {
        prefs(repo).edit().putString(key, value).apply()
        notifyUpdate(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        prefs(repo).edit().putInt(key, value).apply()
        notifyUpdate(repo, key, value.toString())
    }

    override fun putLong(repo: String, key: String, value: Long) {
        prefs(repo).edit().putLong(key, value).apply()
        notifyUpdate(repo, key, value.toString())
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        prefs(repo).edit().putFloat(key, value).apply()
        notifyUpdate(repo, key, value.toString())
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        prefs(repo).edit().putBoolean(key, value).apply()
        notifyUpdate(repo, key, value.toString())
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        prefs(repo).edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply()
    }

    override fun putStringSet(repo: String, key: String?, value: MutableSet<String>?) {
        prefs(repo).edit().putStringSet(key, value).apply()
    }

    override fun remove(repo: String, key: String) {
        prefs(repo).edit().remove(key).apply()
    }

    override fun contains(repo: String, key: String): Boolean = prefs(repo).contains(key)

    override fun clear(repo: String) {
        prefs(repo).edit().clear().apply()
    }

    override fun addRemoteUpdateListener(key: String, listener: RemoteConfigListenerWrapper) {
        synchronized(listeners) { listeners.getOrPut(key) { mutableListOf() }.add(listener) }
    }

    private fun notifyUpdate(repo: String, key: String, value: String?) {
        if (repo != REMOTE_CONFIG_REPO) return
        val targets = synchronized(listeners) { listeners[key]?.toList() } ?: return
        targets.forEach { it.onUpdate(key, value) }
    }
}
