/*
 * Pairs each authorization request with its later answer through a pending map keyed by a random
 * request id. prepare must run first to register the result handler with CustomMessage.
 * cloudAuthorize stores the callback and sends the request; the handler's onResult then removes
 * and answers that callback, or a send failure removes and fails it.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The video app's authorization from inside the cloud: the request goes to the player's client as a
 * cloud-inner message ("cloud_authorize"), whose video app answers with an authorization code
 * ("cloud_authorize_result", matched by request_id).
 */
object CloudGameAuth {
    private const val TAG = "CloudGameAuth"
    private const val TYPE_AUTHORIZE = "cloud_authorize"
    private const val TYPE_AUTHORIZE_RESULT = "cloud_authorize_result"
    private const val KEY_REQUEST_ID = "request_id"
    const val CODE_NOT_PREPARED = -1

    private val pending = ConcurrentHashMap<String, CloudGameCallback<CloudGameAuthResponse>>()

    @Volatile
    private var prepared = false

    /**
     * A result message without data parses as an empty object, whose missing request_id matches no
     * pending callback.
     */
    private val resultHandler = MessageHandler { message ->
        if (message.type == TYPE_AUTHORIZE_RESULT) {
            onResult(JSONObject(message.data ?: "{}"))
        }
    }

    fun prepare() {
        if (!prepared) {
            CustomMessage.addCloudInnerHandler(resultHandler)
            prepared = true
        }
    }

    fun cloudAuthorize(
        scope: String,
        callback: CloudGameCallback<CloudGameAuthResponse>,
        clientKey: String?,
        extraInfo: JSONObject?
    ) {
        // Fails at once with -1 when prepare was not called or the app is not running in the
        // cloud.
        if (!prepared || !CloudGameParams.isRunningCloud()) {
            callback.onFail(CODE_NOT_PREPARED, "非云游戏环境不支持调用当前接口")
            return
        }
        val requestId = UUID.randomUUID().toString()
        pending[requestId] = callback
        val data = JSONObject()
            .put(KEY_REQUEST_ID, requestId)
            .put("scope", scope)
            .put("client_key", clientKey.orEmpty())
            .put("extra_info", extraInfo ?: JSONObject())
        CloudGameLogger.i(TAG, "cloudAuthorize: $data")
        CustomMessage.sendCloudInnerMessage(GameCustomMessage(TYPE_AUTHORIZE, data.toString()), object : MessageCallback {
            // Nothing to do once the request is sent: the callback is answered when the result
            // message arrives.
            override fun onSuccess() {
            }

            override fun onFail(code: Int, msg: String) {
                // Removing the entry keeps a failed send from leaving its callback pending.
                pending.remove(requestId)?.onFail(code, msg)
            }
        })
    }

    private fun onResult(result: JSONObject) {
        // remove answers each callback at most once, and an unknown or repeated request_id is
        // ignored. A missing code reads -1, so the callback fails with -1 and the message.
        val callback = pending.remove(result.optString(KEY_REQUEST_ID)) ?: return
        val code = result.optInt("code", -1)
        if (code == 0) {
            callback.onSuccess(CloudGameAuthResponse(result.optString("auth_code"), result.optString("scope")))
        } else {
            callback.onFail(code, result.optString("message"))
        }
    }
}
