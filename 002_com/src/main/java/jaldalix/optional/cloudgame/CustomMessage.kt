/*
 * Routes custom messages between the game and the cloud-game SDK's message scene. Outgoing
 * messages are wrapped as JSON with an action and a body, then sent through sendCloudGameMessage2.
 * Any callback is kept under the returned message id until the scene reports a send result.
 * Incoming messages go first to raw MessageListeners; if their action is one of the two supported
 * types, the body is decoded and passed to that type's handler list. registerSceneListener must
 * run first, since it installs the one scene listener that drives both directions.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

internal object CustomMessage {
    const val INTERNAL_SDK_PARAMS = "internal_sdk_params"
    const val INTERNAL_SDK_EVENT = "internal_sdk_event"

    private const val TAG = "CustomMessage"

    /**
     * Send-result codes that have their own text in errorMessage; code 0 means success, and any
     * other code is a failure.
     */
    private const val INTERNAL_ERROR_CODE = 4002
    private const val OFFLINE_ERROR_CODE = 4020
    /**
     * Only these actions are decoded and dispatched; messages with any other action still reach
     * the raw listeners but go no further.
     */
    private val supportedActions = listOf(CUSTOM_TYPE, CLOUD_INNER_TYPE)

    interface MessageListener {
        fun onReceive(message: String?, messageId: String?)
    }

    private const val ACTION_KEY = "action"
    private const val BODY_KEY = "body"
    private const val CUSTOM_TYPE = "gamecp_custom"
    private const val CLOUD_INNER_TYPE = "gamecp_cloud_inner"

    /**
     * Copy-on-write lists let listeners and handlers be added or removed during dispatch without
     * breaking the iteration in progress.
     */
    private val messageListeners = CopyOnWriteArrayList<MessageListener>()

    fun registerSceneListener() {
        val messageScene = ByteCloudGameSdk.inst().getScene(MessageScene::class.java)
        messageScene.setSceneListener(object : MessageScene.SceneListener {
            override fun onReceive(message: String?, messageId: String?) {
                // Raw listeners get the message before parsing, so they see it even when it is not
                // valid JSON.
                CloudGameSdk.reportReceiveMessage(message.orEmpty(), messageId.orEmpty())
                CloudGameLogger.i(TAG, "receive message: $message, message id: $messageId")
                notifyListeners(message, messageId)
                kotlin.runCatching {
                    // A null message is still reported and passed to listeners, then dropped here.
                    message ?: return@runCatching
                    val o = JSONObject(message)
                    val action = o.optString(ACTION_KEY)
                    if (action in supportedActions) {
                        // optString returns the body as text whether it was sent as a string
                        // (sendMessage) or as a nested object (sendCloudInnerMessage), so Gson can
                        // decode both; an empty body decodes to null and is skipped below.
                        val body = gson.fromJson(o.optString(BODY_KEY), GameCustomMessage::class.java)
                        CloudGameLogger.i(TAG, "receiveMessage action: $action, body: $body")
                        if (body != null) {
                            if (action == CUSTOM_TYPE) {
                                gameHandlers.forEach { sub -> sub.handleMessage(body) }
                            } else if (action == CLOUD_INNER_TYPE) {
                                cloudInnerHandlers.forEach { sub -> sub.handleMessage(body) }
                            }
                        }
                    }
                }.onFailure {
                    CloudGameLogger.i(TAG, "receiveMessage handle error!", it)
                }
            }

            override fun onSendResult(code: Int, messageId: String?) {
                CloudGameSdk.reportSendMessageResult("", messageId.orEmpty(), code, errorMessage(code))
                // Without a message id no stored callback can be matched, so the result is only
                // reported.
                messageId?.also { id ->
                    if (code == 0) {
                        pendingCallbacks[id]?.onSuccess()
                    } else {
                        pendingCallbacks[id]?.onFail(code, errorMessage(code))
                    }
                    // Removing the entry after the call makes each stored callback fire at most
                    // once.
                    pendingCallbacks.remove(id)
                }
            }
        })
    }

    private fun notifyListeners(message: String?, messageId: String?) {
        messageListeners.forEach { it.onReceive(message, messageId) }
    }

    fun addListener(receiver: MessageListener) {
        messageListeners.add(receiver)
    }

    fun removeListener(receiver: MessageListener) {
        messageListeners.remove(receiver)
    }

    /**
     * Gson is created on first use rather than when the object loads.
     */
    private val gsonLazy = lazy { Gson() }
    private val gson get() = gsonLazy.value

    private val gameHandlers = CopyOnWriteArrayList<MessageHandler>()
    private val cloudInnerHandlers = CopyOnWriteArrayList<MessageHandler>()

    // 按消息 id 暂存的发送结果回调
    private val pendingCallbacks = ConcurrentHashMap<String, MessageCallback>(8)

    /**
     * 发送结果返回时回调 MessageCallback
     * @return msgId，SDK 未返回时为 ""
     */
    fun sendCloudGameMessage2(message: String, callback: MessageCallback? = null): String {
        val messageScene = ByteCloudGameSdk.inst().getScene(MessageScene::class.java)
        // A null id from the SDK becomes "", and the callback is then stored under that empty key.
        var id = messageScene.sendCloudGameMessage(message) ?: ""
        if (callback != null) {
            pendingCallbacks[id] = callback
        }
        CloudGameSdk.reportSendMessage(message, id)
        CloudGameLogger.i(TAG, "sendCloudGameMessage: $message $id")
        return id
    }

    fun sendMessage(message: GameCustomMessage, callback: MessageCallback? = null) {
        val json = JSONObject()
        json.put(ACTION_KEY, CUSTOM_TYPE)
        // If serialization throws, the message is still sent without a body, and the receiving
        // side skips it because the body decodes to null.
        kotlin.runCatching { // 不报错
            json.put(BODY_KEY, gson.toJson(message))
        }
        val body = json.toString()
        sendCloudGameMessage2(body, callback)
        CloudGameLogger.i(TAG, "sendMessage: $json")
    }

    fun addGameHandler(handler: MessageHandler) {
        gameHandlers.add(handler)
    }

    fun removeGameHandler(handler: MessageHandler) {
        gameHandlers.remove(handler)
    }

    fun sendCloudInnerMessage(message: GameCustomMessage, callback: MessageCallback? = null): String {
        val json = JSONObject()
        json.put(ACTION_KEY, CLOUD_INNER_TYPE)
        kotlin.runCatching { // 不报错
            // Unlike sendMessage, the body is embedded as a JSON object rather than an escaped
            // string.
            json.put(BODY_KEY, JSONObject(gson.toJson(message)))
        }
        val body = json.toString()
        val id = sendCloudGameMessage2(body, callback)
        CloudGameLogger.i(TAG, "sendMessage: $json, msgId: $id")
        return id
    }

    fun addCloudInnerHandler(handler: MessageHandler) {
        cloudInnerHandlers.add(handler)
    }

    fun removeCloudInnerHandler(handler: MessageHandler) {
        cloudInnerHandlers.remove(handler)
    }

    /**
     * For example, 4020 gives "Offline", and any unlisted code gives "Unknown Error"; onSendResult
     * reports this text for every code but passes it to a callback only on failure.
     */
    private fun errorMessage(code: Int): String = when (code) {
        INTERNAL_ERROR_CODE -> "Internal Error"
        OFFLINE_ERROR_CODE -> "Offline"
        else -> "Unknown Error"
    }
}
