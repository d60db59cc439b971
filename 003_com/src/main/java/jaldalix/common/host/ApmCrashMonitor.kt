/*
 * Starts the crash monitor SDK with the host version, crash keywords and libraries, channel, debug
 * flag, per-report device and user IDs and page-view tags, and keeps the instance in monitorCrash.
 * init must run first: until then monitorCrash is null, and reportCustomError and addOrReplaceTag
 * do nothing. userData gets the plugin versions before the config is built, and buildPageViewTags
 * turns the same plugin map into tags.
 */
package jaldalix.common.host

import android.content.Context

import com.apm.applog.AppLog
import com.apm.insight.MonitorCrash
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData

object ApmCrashMonitor {

    private const val PLUGIN_PACKAGE_PREFIX = "jaldalix.plugin."
    private const val PLUGIN_TAG_PREFIX = "p_vc_"

    private var monitorCrash: MonitorCrash? = null
    private var userData: CrashUserData = CrashUserData()

    fun init(context: Context) {
        val externalConfig = ExternalConfig.getInstance()

        userData.updatePluginVersions(CommonCoreData.getInstance().allPluginVersion)
        val config = MonitorCrash.Config.sdk("YOUR_APM_APP_ID")
            .token("YOUR_APM_TOKEN")
            .versionCode(CommonCoreData.getInstance().getHostVersion().second)
            .versionName(CommonCoreData.getInstance().getHostVersion().first)
            .keyWords(*externalConfig.crashConfig.keyWords)
            .soList(*externalConfig.crashConfig.soList)
            .traceDump(externalConfig.crashConfig.traceDump)
            .channel(ApmConfigHelper.getChannel(context))
            .debugMode(ApmConfigHelper.isDebugMode(context))
            .dynamicParams(CrashDynamicParams())
            .customData(userData)
            .pageViewTags(buildPageViewTags())
            .build()
        monitorCrash =
            MonitorCrash.initSDK(
                if (context.applicationContext == null) CommonCoreData.getInstance().appContext else context,
                config
            )
    }

    private fun buildPageViewTags(): Map<String, String> {
        // Insertion order keeps the fixed tags ahead of the plugin tags.
        val tags = LinkedHashMap<String, String>()
        val config = CommonCoreData.getInstance().getConfig()
        tags["appid"] = config?.appId ?: ""
        tags["osdk_env"] = CommonCoreData.getInstance().getEnv() ?: ""
        val hostVersion = CommonCoreData.getInstance().getHostVersion()
        tags["common_host_name"] = hostVersion?.first ?: ""
        // If hostVersion is null, this template yields the text "null", not an empty string.
        tags["common_host_code"] = "${hostVersion?.second}"
        val context = CommonCoreData.getInstance().getAppContext()
        // With no stored context, the tag reads "0".
        val targetSdkVersion = context?.applicationInfo?.targetSdkVersion ?: 0
        tags["target_sdk_version"] = "$targetSdkVersion"
        val pluginMap = CommonCoreData.getInstance().allPluginVersion
        if (!pluginMap.isNullOrEmpty()) {
            for (entry in pluginMap) {
                // Entries with a null key or value are left out of the tags.
                if (entry.key == null || entry.value == null) {
                    continue
                }
                val key = entry.key
                // Only plugin keys are tagged. Every occurrence of the prefix is replaced, e.g.
                // "jaldalix.plugin.pay" becomes "p_vc_pay".
                if (!key.contains(PLUGIN_PACKAGE_PREFIX)) {
                    continue
                }
                tags.put(key.replace(PLUGIN_PACKAGE_PREFIX, PLUGIN_TAG_PREFIX), "${entry.value}")
            }
        }
        return tags
    }


    fun reportCustomError(message: String, type: String?, throwable: Throwable) {
        // A null type is sent as an empty string.
        monitorCrash?.reportCustomErr(message, type ?: "", throwable)
    }

    fun addOrReplaceTag(key: String, value: String) {
        monitorCrash?.addTags(key, value)
    }

    class CrashDynamicParams : MonitorCrash.Config.IDynamicParams {

        override fun getDid(): String? {
            // A blank or missing device ID is returned as null, unlike ApmConfigHelper.getDid,
            // which returns an empty string.
            return AppLog.getInstance("YOUR_APM_APP_ID")?.getDid().takeIf { !it.isNullOrBlank() }
        }

        override fun getUserId(): String {
            return CommonCoreData.getInstance().getUserUniqueId()
        }
    }
}
