/*
 * Turns LaunchSafeConfig entries into crash-guard library objects: plain crash portraits, and
 * launch strategies that pair a portrait with a recovery handler and a crash limit. createHandler
 * maps each entry's strategy type string to a handler. Two nested classes supply handlers: one
 * clears a single stored remote-config setting, and one sets whether a plugin may be downloaded.
 * getMaxCount and getTimeout replace zero or negative config values with defaults.
 */
package jaldalix.common.host

import android.content.Context

import com.bytedance.platform.godzilla.common.CrashPortrait
import com.bytedance.platform.godzilla.launch.safe.Strategy
import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler
import com.bytedance.platform.godzilla.launch.safe.impl.ClearAllDataHandler
import com.bytedance.platform.godzilla.launch.safe.impl.DatabaseDeleteHandler
import com.bytedance.platform.godzilla.launch.safe.impl.FileDeleteHandler
import com.bytedance.platform.godzilla.launch.safe.impl.FolderDeleteHandler
import com.bytedance.platform.godzilla.launch.safe.impl.SettingClearHandler
import com.bytedance.ttgame.library.luffy.Luffy
import com.volcengine.zeus.Zeus

import org.json.JSONObject

object LaunchSafeHelper {
    private const val DEL_FOLDER_TYPE = "del_folder"
    private const val DEL_FILE_TYPE = "del_file"
    private const val CLEAR_DB_TYPE = "clear_db"
    private const val CLEAR_SETTINGS_TYPE = "clear_settings"
    private const val CLEAR_ALL_TYPE = "clear_all"
    private const val HANDLE_PLUGIN_TYPE = "handle_plugin"

    private const val DEFAULT_CRASH_LIMIT = 3
    private const val DEFAULT_TIMEOUT = 10 * 1000L

    fun getCrashPortraits(): List<CrashPortrait> {
        val resultList = mutableListOf<CrashPortrait>()
        val sourceList =
            LaunchSafeConfig.getInstance().crashPortraits
        // A null list gives an empty result rather than an error.
        if (sourceList != null) {
            for (source in sourceList) {
                val portrait = CrashPortrait()
                portrait.processName = source.processName
                portrait.clazzName = source.clazzName
                portrait.methodName = source.methodName
                portrait.threadName = source.threadName
                // updateVersion is copied here but not in getLaunchStrategies.
                portrait.updateVersion = source.updateVersion
                portrait.detailMessage = source.detailMessage
                portrait.throwableClassName = source.throwableClassName
                portrait.osVersion = source.osVersion
                resultList.add(portrait)
            }
        }
        return resultList
    }

    fun getLaunchStrategies(context: Context): List<Strategy> {
        val resultList = mutableListOf<Strategy>()
        val sourceList =
            LaunchSafeConfig.getInstance().launchStrategies
        if (sourceList != null) {
            for (source in sourceList) {
                // Strategies use the api package's CrashPortrait, a different class from the one
                // returned by getCrashPortraits.
                val portrait = com.bytedance.platform.godzilla.launch.safe.api.CrashPortrait()
                portrait.processName = source.processName
                portrait.clazzName = source.clazzName
                portrait.methodName = source.methodName
                portrait.threadName = source.threadName
                portrait.detailMessage = source.detailMessage
                portrait.throwableClassName = source.throwableClassName
                portrait.osVersion = source.osVersion
                // An unknown strategy type yields a null handler, which is still passed into the
                // Strategy.
                val handler = createHandler(source.strategyType, source.param)
                // The limit is read from the config again for every entry.
                resultList.add(Strategy(portrait, handler, getMaxCount(), context))
            }
        }
        return resultList
    }

    private fun createHandler(handlerType: String, data: String): CrashHandler? {
        when (handlerType) {
            CLEAR_DB_TYPE -> return DatabaseDeleteHandler(data)
            DEL_FILE_TYPE -> return FileDeleteHandler(data)
            DEL_FOLDER_TYPE -> return FolderDeleteHandler(data)
            // The param is the setting name, which is removed from the remote-config repository
            // when the handler runs.
            CLEAR_SETTINGS_TYPE -> return SettingClearHandler(RemoteConfigSettingClear(data))
            CLEAR_ALL_TYPE -> return ClearAllDataHandler()
            HANDLE_PLUGIN_TYPE -> return PluginDownloadHandler(data)
            else -> return null
        }
    }

    fun getMaxCount(): Int {
        val maxCount =
            LaunchSafeConfig.getInstance().maxCrashCount
        // Zero or negative means unset, e.g. 0 gives DEFAULT_CRASH_LIMIT of 3.
        return if (maxCount <= 0) DEFAULT_CRASH_LIMIT else maxCount
    }

    fun getTimeout(): Long {
        val timeout = LaunchSafeConfig.getInstance().timeout
        // The same rule applies in milliseconds: -1 gives 10000.
        return if (timeout <= 0) DEFAULT_TIMEOUT else timeout
    }

    class RemoteConfigSettingClear(private val settingsName: String) : SettingClearHandler.SettingClear {
        /**
         * Removes settingsName from the "_gsdk_remote_config_repo" store and reports success
         * without checking the removal.
         */
        override fun ej(): Boolean {
            Luffy.getInstance().remove("_gsdk_remote_config_repo", settingsName);
            return true
        }
    }

    class PluginDownloadHandler : CrashHandler {
        var pluginPackageName: String = ""
        var version: Int = 0
        var allowDownload: Boolean = false

        /**
         * The param is JSON with pluginPackageName, version and isAllow; missing keys leave "", 0
         * and false.
         */
        constructor(jsonObject: String?) : super("DownloadPluginHandler") {
            try {
                // A null or malformed string makes this throw, and the catch leaves every field at
                // its default.
                val obj = JSONObject(jsonObject)
                pluginPackageName = obj.optString("pluginPackageName")
                version = obj.optInt("version")
                allowDownload = obj.optBoolean("isAllow");
            } catch (e: Exception) {
                // not handle
            }
        }

        override fun ar(context: Context?) {
            // Uses the values parsed in the constructor, so unparsable input passes an empty name,
            // version 0 and false.
            Zeus.setAllowDownloadPlugin(pluginPackageName, version, allowDownload)
        }

        override fun ei(): String {
            // Matches the name passed to the CrashHandler constructor.
            return "DownloadPluginHandler";
        }
    }
}
