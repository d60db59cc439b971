/*
 * Backs the store with SharedPreferences. Every getter and putter goes through prefs, which maps a
 * repo to a private file named luffy_ plus the repo name, so SubProcessService changes the file
 * mode by overriding prefs alone. update posts a form to the settings server on the network
 * executor and stores each returned setting through putString. Local and remote writes therefore
 * share one notify path. Listeners are kept per key and are told only of writes to the remote
 * config repo.
 */
package jaldalix.common.host

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import org.json.JSONObject
import osdk.okhttp3.FormBody
import osdk.okhttp3.OkHttpClient
import osdk.okhttp3.Request

/**
 * The store in the main process: one SharedPreferences file per repo. Writes to the remote config
 * repo ("_gsdk_remote_config_repo") are how remote settings land, so they tell the listeners
 * registered for that key.
 */
open class MainProcessService(context: Context, config: LuffyConfig) : LuffyService {
    companion object {
        const val REMOTE_CONFIG_REPO = "_gsdk_remote_config_repo"
        private const val TAG = "LuffyService"
        /**
         * Passed through NetworkSettingsConfig.resolve before each request instead of being
         * requested as written.
         */
        private const val SETTINGS_URL = "https://sdk-init.example/osdk/gamecp/settings/v1/get_settings/"
    }

    private val appContext: Context = context.applicationContext ?: context
    /**
     * Keyed by setting name; each list keeps registration order, and all access is synchronized on
     * the map.
     */
    private val listeners = mutableMapOf<String, MutableList<RemoteConfigListenerWrapper>>()

    protected open fun prefs(repo: String): SharedPreferences =
        appContext.getSharedPreferences("luffy_$repo", Context.MODE_PRIVATE)

    /**
     * Fetches the app's remote settings from the settings server, off the caller's thread, into the
     * remote config repo: each setting under its name, as text; a failed fetch changes nothing.
     */
    override fun update() {
        AppExecutors.getInstance().networkIO().execute {
            try {
                val body = FormBody.Builder().add("app_id", CommonCoreData.getInstance().getConfig().appId)
                    .add("package_name", appContext.packageName).build()
                val request = Request.Builder().url(NetworkSettingsConfig.resolve(SETTINGS_URL)).post(body).build()
                val answer = JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
                // A non-zero status_code ends the run before any write, so the stored settings
                // stay as they were.
                if (answer.getInt("status_code") != 0) {
                    Logger.error(TAG, "update failed: $answer")
                    return@execute
                }
                val settings = answer.getJSONObject("data")
                // Each value is stored as its JSON text, so 3 becomes "3" and true becomes "true",
                // ready for ConfigValueParser. Each putString also tells that key's listeners, on
                // this network thread.
                settings.keys().forEach { putString(REMOTE_CONFIG_REPO, it, settings.get(it).toString()) }
                Logger.info(TAG, "update: ${settings.length()} remote settings")
            } catch (e: Exception) {
                Logger.error(TAG, "update failed: $e")
            }
        }
    }

    override fun getAll(repo: String): Map<String, *>? = prefs(repo).all

    override fun getString(repo: String, key: String, defValue: String?): String? = prefs(repo).getString(key, defValue)

    override fun getInt(repo: String, key: String, defValue: Int): Int? = prefs(repo).getInt(key, defValue)

    override fun getLong(repo: String, key: String, defValue: Long): Long? = prefs(repo).getLong(key, defValue)

    override fun getFloat(repo: String, key: String, defValue: Float): Float? = prefs(repo).getFloat(key, defValue)

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean? =
        prefs(repo).getBoolean(key, defValue)

    /**
     * Bytes are kept as NO_WRAP Base64 text; a missing key gives defValue.
     */
    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray? =
        prefs(repo).getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: defValue

    /**
     * The set is copied, so changing the result does not change what is stored.
     */
    override fun getStringSet(repo: String, key: String, defValues: MutableSet<String>): MutableSet<String>? =
        prefs(repo).getStringSet(key, defValues)?.toMutableSet()

    override fun putString(repo: String, key: String, value: String?) {
        // apply writes to disk in the background, but the new value is readable at once, so a
        // listener notified next already sees it.
        prefs(repo).edit().putString(key, value).apply()
        notifyUpdate(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        prefs(repo).edit().putInt(key, value).apply()
        // Listeners get the number's text, so putInt with 5 sends "5".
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
        // Unlike the typed puts above, this write tells no listener.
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

    /**
     * Writes to any other repo, or to a key with no listeners, end without a call.
     */
    private fun notifyUpdate(repo: String, key: String, value: String?) {
        if (repo != REMOTE_CONFIG_REPO) return
        // The listener list is copied under the lock and called outside it, so a listener may
        // register another one without changing this pass.
        val targets = synchronized(listeners) { listeners[key]?.toList() } ?: return
        targets.forEach { it.onUpdate(key, value) }
    }
}
