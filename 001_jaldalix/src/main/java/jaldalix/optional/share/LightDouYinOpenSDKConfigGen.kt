/*
 * Builds the DouYinOpenSDKConfig for one activity and client key. The builder sends SDK events to
 * ICoreDataService.sendLog, host details to a new HostInfoProvider, SDK logs to OpenLogAdapter and
 * request options to buildOpenOptions, and it turns on client tickets. enableDefaultTicketGuard is
 * found by name at runtime, so a Builder without it simply skips that step and build() still runs.
 */
package jaldalix.optional.share

import android.app.Activity
import android.net.Uri

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import org.json.JSONObject

object LightDouYinOpenSDKConfigGen {

    private const val TAG = "LightDouYinOpenSDKConfigGen"

    /**
     * create DouYinOpenSDKConfig; enableDefaultTicketGuard is invoked via reflection when the builder has it
     * @param activity context
     * @param clientKey Douyin client key
     * @return DouYinOpenSDKConfig
     */
    fun createConfig(activity: Activity, clientKey: String): DouYinOpenSDKConfig {
        val builder = DouYinOpenSDKConfig.Builder()
            .context(activity)
            .clientKey(clientKey)
            .eventService { event: String?, jsonObj: JSONObject? -> logEvent(event, jsonObj) }
            .hostInfoService(HostInfoProvider(activity))
            .logService(OpenLogAdapter())
            .openOptionService { buildOpenOptions() }
            .useClientTicket(true)
        try {
            val enableDefaultTicketGuardMethod =
                DouYinOpenSDKConfig.Builder::class.java.methods.firstOrNull { make -> make.name == "enableDefaultTicketGuard" }
            enableDefaultTicketGuardMethod?.invoke(builder, true)
            ALogger.i(TAG, "enableDefaultTicketGuard finish")
        } catch (e: Exception) {
            ALogger.e(TAG, "enableDefaultTicketGuard:", e)
        }
        return builder.build()
    }

    private fun logEvent(event: String?, jsonObj: JSONObject?) {
        ServiceManager.getService(ICoreDataService::class.java)
            .sendLog(false, event, jsonObj)
    }

    private fun buildOpenOptions(): HashMap<String, String>? {
        val appLogService = ServiceManager.getService(
            IAppLogService::class.java
        )
        // Called outside the try, so a failure here propagates to the caller instead of yielding
        // null.
        val addCommonParams = appLogService.addCommonParams("https://open.douyin.com", false)
        try {
            val openOptions = HashMap<String, String>()
            val uri = Uri.parse(addCommonParams)
            // Keeps each query parameter whose first value is non-empty. For example, a query of
            // aid=1&did=&os=android yields {aid=1, os=android}.
            for (name in uri.queryParameterNames) {
                val queryParameterValue = uri.getQueryParameter(name)
                if (queryParameterValue?.isEmpty() == false) {
                    openOptions[name] = queryParameterValue
                }
            }
            return openOptions
        } catch (e: Exception) {
            ALogger.e(TAG, "OpenOptionService error: " + e.message)
        }
        return null
    }
}
