/*
 * Builds analytics events for one share action and sends them through the core data service. The
 * constructor seeds a shared base object with the share channel and content type. Each report
 * method copies that base and adds its own fields. sendLogWithUser copies again to attach user
 * data, so the base never gets per-event fields.
 */
package jaldalix.optional.share

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType
import com.bytedance.ttgame.tob.optional.share.api.TTShareModel
import org.json.JSONException
import org.json.JSONObject

class ShareEventReporter(private val shareModel: TTShareModel) {

    fun getShareModel(): TTShareModel = shareModel

    /**
     * This must be declared above the init block, because Kotlin runs initializers in source order
     * and init writes into it.
     */
    private val jsonParams = JSONObject()

    init {
        putSafely(jsonParams, "share_type", TTShareItemType.getChannel(shareModel.shareType))
        putSafely(jsonParams, "share_object_type", ShareConstants.getContentTypeName(shareModel.shareContentType))
    }

    /**
     * This writes into the shared base, so only events sent after this call carry anchor_type.
     */
    fun setAnchorType(type: Int) {
        putSafely(jsonParams, "anchor_type", type)
    }

    /**
     * share_request: 分享发起及结果上报
     * @param status null表示成功，非null为失败状态码
     */
    fun reportShareRequest(status: Int? = null) {
        try {
            val params = copyJson(jsonParams)
            // A null status gives fail_status 0 and "success"; status 3 gives fail_status 3 and
            // "fail".
            putSafely(params, "fail_status", status ?: 0)
            putSafely(params, "result", if (status == null) "success" else "fail")
            sendLogWithUser("share_request", params)
        } catch (e: JSONException) {
            // drop
        }
    }

    /**
     * douyin_download_web_open: 引导下载Web页面打开
     */
    fun sendDownloadWebOpen() {
        // Sends the base object itself, which is safe because sendLogWithUser copies it before
        // adding user fields.
        sendLogWithUser("douyin_download_web_open", jsonParams)
    }

    /**
     * share_result: 分享结果上报
     * @param resultType 结果类型
     * @param reason 原因，为空时上报空字符串
     */
    fun sendShareResult(resultType: String, reason: String? = null) {
        try {
            val params = copyJson(jsonParams)
            putSafely(params, "result", resultType)
            putSafely(params, "reason", reason ?: "")
            sendLogWithUser("share_result", params)
        } catch (e: JSONException) {
            // drop
        }
    }

    // Adds the user id and the douyin client key to a copy of the params, then sends the event
    private fun sendLogWithUser(event: String, params: JSONObject) {
        val dataService = ServiceManager.getService(ICoreDataService::class.java)
        // If no data service is registered, the event is dropped silently.
        dataService?.let {
            try {
                val jsonObject = copyJson(params)
                putSafely(jsonObject, "user_id", it.getUserId())
                putSafely(jsonObject, "client_key", it.getConfig()?.clientKey?.get("douyin_key")?.asString)
                dataService.sendLog(event, jsonObject)
            } catch (e: JSONException) {
                // drop
            }
        }
    }

    private fun copyJson(value: JSONObject): JSONObject {
        // Copies by serializing and reparsing; if that fails, the event loses all base fields.
        return try {
            JSONObject(value.toString())
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    private fun putSafely(jsonObject: JSONObject, key: String, value: Any?) {
        // A rejected value leaves the object unchanged instead of throwing.
        try {
            jsonObject.put(key, value)
        } catch (e: JSONException) {
            // drop
        }
    }
}
