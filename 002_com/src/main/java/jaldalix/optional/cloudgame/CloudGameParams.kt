package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import org.json.JSONObject

/**
 * The cloud session's launch params, read from the launch config that the cloud-game SDK got from
 * the pod: the player's client (res, ip, ua, app_version, device_model, device_type), the game's
 * (action_id, non_privacy_common_extra, risk_control_info, cp_extra) and the client's ad params
 * (device_info: device_id, click_id, ad_channel, os_type). A param that is not there reads "".
 */
object CloudGameParams {
    private const val TAG = "CloudGameParams"
    private const val SCENE_CLOUD = "cloud"
    private const val SCENE_MOBILE = "mobile"
    private const val KEY_DEVICE_INFO = "device_info"

    val instance: CloudGameParams
        get() = this

    /** The ad params of the session, parsed once from the launch config's device_info. */
    @Volatile
    private var extraParams: JSONObject? = null

    /** Drops the params of an earlier session; they are read anew from the launch config. */
    fun prepare() {
        extraParams = null
    }

    fun isRunningCloud(): Boolean = ByteCloudGameSdk.inst().isRunningCloud

    /** Ends the cloud session through the cloud-game SDK and reports how it went. */
    fun exitCloud() {
        ByteCloudGameSdk.inst().exitCloud { result ->
            CloudGameLogger.i(TAG, "exitCloud: ${result?.code} ${result?.message}")
            if (result != null) {
                CloudGameSdk.reportExitCloud(result.code, result.message ?: "")
            }
        }
    }

    fun getRiskControlInfo(): String = getParam("risk_control_info")

    fun getCpExtra(): String = getParam("cp_extra")

    fun getCloudGameLaunchScene(): String = if (isRunningCloud()) SCENE_CLOUD else SCENE_MOBILE

    fun getParam(key: String): String =
        ByteCloudGameSdk.inst().sdkConfig?.extra?.optString(key).orEmpty()

    fun getExtraParam(key: String): String {
        var params = extraParams
        if (params == null) {
            params = kotlin.runCatching { JSONObject(getParam(KEY_DEVICE_INFO)) }.getOrNull() ?: return ""
            extraParams = params
        }
        return params.optString(key)
    }

    /** The session's ids that go with every request to the cloud-game servers. */
    fun putCloudGameParams(params: MutableMap<String, Any>) {
        params.putAll(commonParams())
    }

    fun applyCommonParams(params: MutableMap<String, String>) {
        params.putAll(commonParams())
    }

    private fun commonParams(): Map<String, String> {
        val config = ByteCloudGameSdk.inst().sdkConfig ?: return emptyMap()
        return mapOf(
            "cloud_device_id" to config.cloudDeviceId.toString(),
            "open_id" to config.openId.orEmpty(),
            "client_device_platform" to config.platform.orEmpty()
        )
    }
}
