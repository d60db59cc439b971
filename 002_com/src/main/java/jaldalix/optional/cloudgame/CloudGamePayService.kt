/*
 * Runs an in-game payment through the cloud VM: pay reports the request, then either sends the
 * scheme from sdkParam straight on or first creates an order over the network. sendSdkPay stores
 * each request in pendingCallbacks under its outOrderId before sending a "pay" JSON message. After
 * registerReceiver, PayMessageListener passes replies to handlePayMessage, which removes the
 * matching entry and hands the mapped result to the caller's callback. Every stage, failures
 * included, goes to the logger, tracker, report and SDK reporting, so a failed step still ends
 * with one reportPayResult and, where a callback is known, one onResult.
 */
package jaldalix.optional.cloudgame

import android.net.Uri
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService
import com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net.PayNetApi
import jaldalix.optional.cloudgame.MonitorHelper as CloudGameMonitor
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 模块内充值服务入口：负责接口创建订单与消息透传到VM。
 */
object CloudGamePayService {
    private const val TAG = "PayService"

    private const val ORDER_ID_KEY = "order_id"
    private const val OUT_ORDER_ID_KEY = "out_order_id"
    /**
     * On the outer scheme this key wins over out_order_id; the nested url is only checked for
     * out_order_id.
     */
    private const val CLOUDGAME_OUT_ORDER_ID_KEY = "cloudgameing_out_order_id"
    private const val URL_KEY = "url"

    /**
     * Keyed by outOrderId: sendSdkPay puts, handlePayMessage removes on a matching reply. A second
     * send with the same outOrderId replaces the first request, so the first callback is never
     * called; an entry whose reply never arrives stays here.
     */
    private val pendingCallbacks = ConcurrentHashMap<String, CloudGamePayRequest>()

    fun dispatchReceive(message: String?, messageId: String?) {
        handlePayMessage(message, messageId)
    }

    /**
     * Replies can only be matched once this has run; each call passes a new PayMessageListener
     * instance.
     */
    fun registerReceiver() {
        CustomMessage.addListener(PayMessageListener())
    }

    fun pay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        CloudGameLogger.logger.i(TAG, "pay info = $info")

        val payPathMethod = if (!info.sdkParam.isNullOrBlank()) "new_path" else "old_path"
        CloudGameSdk.reportPayRequest(
            payPathMethod = payPathMethod,
            cpOrderId = info.cpOrderId ?: "",
            orderId = info.sdkParam.parseOrderId(),
            outOrderId = info.sdkParam.parseOutOrderId(),
        )

        CloudGameTracker.tracker.trackEvent("startPay", true)

        if (!info.sdkParam.isNullOrBlank()) {
            startSdkPay(info, callback)
        } else {
            startOrderPay(info, callback)
        }
    }

    private fun String?.parseOrderId(): String {
        if (this.isNullOrBlank()) return ""
        var orderId = ""
        return try {
            orderId = Uri.parse(this)?.getQueryParameter(ORDER_ID_KEY).orEmpty()
            if (orderId.isNotBlank()) {
                orderId
            } else {
                val url = Uri.parse(this)?.getQueryParameter(URL_KEY).orEmpty()
                if (url.isNotBlank()) {
                    Uri.parse(url)?.getQueryParameter(ORDER_ID_KEY).orEmpty()
                } else {
                    orderId
                }
            }
        } catch (_: Throwable) {
            orderId
        }
    }

    private fun String?.parseOutOrderId(): String {
        if (this.isNullOrBlank()) return ""
        var outOrderId = ""
        return try {
            val uri = Uri.parse(this)
            outOrderId = uri?.getQueryParameter(CLOUDGAME_OUT_ORDER_ID_KEY).orEmpty()
                .ifBlank { uri?.getQueryParameter(OUT_ORDER_ID_KEY).orEmpty() }
            if (outOrderId.isNotBlank()) {
                outOrderId
            } else {
                val url = Uri.parse(this)?.getQueryParameter(URL_KEY).orEmpty()
                if (url.isNotBlank()) {
                    Uri.parse(url)?.getQueryParameter(OUT_ORDER_ID_KEY).orEmpty()
                } else {
                    outOrderId
                }
            }
        } catch (_: Throwable) {
            outOrderId
        }
    }

    /**
     * outOrderId must be non-blank because it is the pendingCallbacks key and the only id sent to
     * the VM; orderId may be empty.
     */
    private fun startSdkPay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        val orderId = info.sdkParam.parseOrderId()
        val outOrderId = info.sdkParam.parseOutOrderId()
        if (outOrderId.isNotBlank()) {
            sendSdkPay(
                orderId = orderId,
                outOrderId = outOrderId,
                scheme = info.sdkParam ?: "",
                info = info,
                callback = callback,
                payPathMethod = "new_path"
            )
        } else {
            val message = "OutOrderId $outOrderId isNullOrEmpty"
            CloudGameTracker.tracker.trackEvent("prePay", false, message)
            // A blank outOrderId ends here with -1001: nothing is sent and the callback runs on
            // the caller's thread before pay returns.
            CloudGameSdk.reportPayResult(
                payPathMethod = "new_path",
                cpOrderId = info.cpOrderId ?: "",
                orderId = orderId,
                outOrderId = outOrderId,
                errCode = -1001,
                statusMsg = message
            )
            callback.onResult(
                CloudGamePayResult(
                    -1001,
                    message,
                    info.cpOrderId,
                    info.productId
                )
            )
        }
    }

    private fun startOrderPay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        // No order exists yet, so both ids are reported as empty.
        CloudGameSdk.reportCreateOrderRequest(
            payPathMethod = "old_path",
            cpOrderId = info.cpOrderId ?: "",
            orderId = "",
            outOrderId = ""
        )
        CloudGameReport.report.createOrderStart(info)
        val params = buildOrderParams(info)
        val retrofit = ServiceManager.getService(IRetrofitService::class.java)
            .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
        val liveData = retrofit.create(PayNetApi::class.java).createOrder(params)
        // observeForever needs no lifecycle owner but must be called on the main thread; every
        // value the LiveData emits is passed to onCreateOrderResponse.
        liveData.observeForever {
            val response = it as ApiResponse<*>?
            onCreateOrderResponse(info, callback, response)
        }
    }

    private fun onCreateOrderResponse(
        info: CloudGamePayInfo,
        callback: CloudGamePayCallback,
        response: ApiResponse<*>?
    ) {
        // A missing response or a body of any other type gives null here, which later falls
        // through to the HTTP status or -1.
        val body = response?.body as? CreateOrderResponse
        val orderInfo = body?.orderInfo
        // An explicit field in orderInfo wins over parsing sdkParam; a null orderInfo gives ""
        // because the parsers return "" for null.
        val orderId = orderInfo?.orderId ?: orderInfo?.sdkParam.parseOrderId()
        val outOrderId = orderInfo?.outOrderId ?: orderInfo?.sdkParam.parseOutOrderId()
        CloudGameLogger.logger.i(TAG, "sdkPay response = $body")

        // An empty outOrderId fails the order even when HTTP and body both succeed, since no reply
        // could be matched without it.
        val success = response?.isSuccessful() == true && body?.isSuccess() == true && outOrderId.isNotEmpty()
        // Example: HTTP 200, body code 0 but no outOrderId gives success false, skips the
        // body.code branch and yields 200; a null response yields -1.
        val errorCode = when {
            success -> 0
            body != null && body.code != 0 -> body.code
            else -> response?.httpStatusCode ?: -1
        }
        // The elvis chain is the whole else branch: body message, then response error message,
        // then "unknown".
        val errorMessage = if (success) "success" else body?.message ?: response?.errorMessage ?: "unknown"

        CloudGameTracker.tracker.trackEvent(
            "createOrder",
            errorCode == 0,
            "outOrderId $outOrderId ${body?.code} ${body?.message} ${response?.httpStatusCode} ${response?.errorMessage}"
        )
        CloudGameReport.report.createOrderResult(
            info = info,
            orderId = orderId,
            outOrderId = outOrderId,
            scheme = orderInfo?.sdkParam ?: "",
            isSuccess = errorCode == 0,
            errorCode = errorCode,
            errorMsg = errorMessage
        )
        CloudGameSdk.reportCreateOrderResult(
            payPathMethod = "old_path",
            cpOrderId = info.cpOrderId ?: "",
            orderId = orderId,
            outOrderId = outOrderId,
            errCode = errorCode,
            statusMsg = errorMessage
        )

        if (errorCode == 0) {
            // Arguments are positional and must keep sendSdkPay's order: orderId, outOrderId,
            // scheme.
            sendSdkPay(orderId, outOrderId, orderInfo?.sdkParam ?: "", info, callback, "old_path")
        } else {
            // On a failed order the payment result is reported here and the callback gets the
            // order error; no message reaches the VM.
            CloudGameSdk.reportPayResult(
                payPathMethod = "old_path",
                cpOrderId = info.cpOrderId ?: "",
                orderId = orderId,
                outOrderId = outOrderId,
                errCode = errorCode,
                statusMsg = errorMessage
            )
            callback.onResult(
                CloudGamePayResult(
                    errorCode,
                    errorMessage,
                    info.cpOrderId,
                    info.productId
                )
            )
        }
    }

    private fun sendSdkPay(
        orderId: String,
        outOrderId: String,
        scheme: String,
        info: CloudGamePayInfo,
        callback: CloudGamePayCallback,
        payPathMethod: String
    ) {
        // The request is stored before sending so a reply arriving at once already finds its
        // callback.
        CloudGameReport.report.payStart(
            info = info,
            orderId = orderId,
            outOrderId = outOrderId,
            scheme = scheme,
            payPathMethod = payPathMethod
        )
        // Only {"action":"pay","outOrderId":...} goes to the VM; orderId, scheme and payInfo stay
        // in the stored request.
        val payObject = JSONObject()
        payObject.put("action", "pay")
        payObject.put("outOrderId", outOrderId)
        pendingCallbacks[outOrderId] = CloudGamePayRequest(
            orderId = orderId,
            outOrderId = outOrderId,
            scheme = scheme,
            payInfo = info,
            callback = callback,
            payPathMethod = payPathMethod
        )
        // The returned messageId is used only for reporting and logging, not for matching replies.
        val messageId = CustomMessage.sendCloudGameMessage2(payObject.toString())
        CloudGameSdk.reportSendMessagePay(
            payPathMethod = payPathMethod,
            cpOrderId = info.cpOrderId ?: "",
            orderId = orderId,
            outOrderId = outOrderId,
            message = payObject.toString(),
            messageId = messageId
        )
        CloudGameLogger.logger.i(TAG, "pay outOrderId = $outOrderId, msgId = $messageId, listener = ${callback.hashCode()}")
    }

    /**
     * Replies are matched by their outOrderId field alone. A missing code becomes -1 before
     * mapping, missing errorMsg or outOrderId become "".
     */
    private fun handlePayMessage(msg: String?, msgId: String?) {
        CloudGameLogger.logger.i(TAG, "onReceive msg = $msg  msgID $msgId")
        // Any throw is swallowed: bad JSON ends handling silently, a throw before remove leaves
        // the entry, and one inside the callback skips onPayFinished.
        try {
            // A plain substring test: any message containing "pay" anywhere is parsed as JSON.
            if (msg.orEmpty().contains("pay")) {
                val rootObject = JSONObject(msg.orEmpty())
                val code = rootObject.optInt("code", -1)
                val errorMsg = rootObject.optString("errorMsg", "")
                val outOrderId = rootObject.optString("outOrderId", "")
                // The VM's code is translated here; only a mapped value of 0 counts as success.
                val result = PayResultMapper.instance.mapCode(code)
                // Removing makes each callback fire at most once; an unknown or repeated
                // outOrderId gives null, so only the message's outOrderId is reported and no
                // callback runs.
                val request = pendingCallbacks.remove(outOrderId)
                val isSuccess = result == 0
                CloudGameSdk.reportReceiveMessagePay(
                    payPathMethod = request?.payPathMethod ?: "",
                    cpOrderId = request?.payInfo?.cpOrderId ?: "",
                    orderId = request?.orderId ?: "",
                    outOrderId = request?.outOrderId ?: outOrderId,
                    message = msg ?: "",
                    messageId = msgId ?: "",
                    errCode = result,
                    statusMsg = errorMsg
                )
                CloudGameTracker.tracker.trackEvent(
                    "receivePayResult",
                    isSuccess,
                    "msg $msg, callback is ${request?.callback}"
                )

                request?.let {
                    CloudGameReport.report.payResult(
                        info = it.payInfo,
                        orderId = it.orderId,
                        outOrderId = it.outOrderId,
                        scheme = it.scheme,
                        isSuccess = isSuccess,
                        errorCode = result,
                        errorMsg = errorMsg,
                        payPathMethod = it.payPathMethod
                    )
                }
                CloudGameSdk.reportPayResult(
                    payPathMethod = request?.payPathMethod ?: "",
                    cpOrderId = request?.payInfo?.cpOrderId ?: "",
                    orderId = request?.orderId ?: "",
                    outOrderId = request?.outOrderId ?: outOrderId,
                    errCode = result,
                    statusMsg = errorMsg
                )

                // Null cpOrderId and productId become "" here, while the failure paths pass the
                // payInfo values through unchanged.
                request?.callback?.onResult(
                    CloudGamePayResult(
                        result,
                        errorMsg,
                        request.payInfo?.cpOrderId ?: "",
                        request.payInfo?.productId ?: ""
                    )
                )
                // Called for every parsed pay message, even when no pending request matched.
                CloudGameMonitor.getInstance().onPayFinished()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Builds the create-order form in insertion order, with nulls turned into "" and amountInCent
     * and productNumber sent as decimal strings.
     */
    private fun buildOrderParams(info: CloudGamePayInfo): Map<String, String> {
        val service = ServiceManager.getService(ICloudGameService::class.java)
        val accessToken = service.getAccessToken()
        return linkedMapOf<String, String>().apply {
            put("access_token", accessToken ?: "")
            put("cp_order_id", info.cpOrderId ?: "")
            put("amount", info.amountInCent.toString())
            put("product_id", info.productId ?: "")
            put("product_name", info.productName ?: "")
            put("product_desc", info.productDesc ?: "")
            put("callback_url", info.callbackUrl ?: "")
            put("extra_info", info.extraInfo ?: "")
            put("osdk_type", ServiceManager.getService(ICoreDataService::class.java).getOsdkType() ?: "")
            put("sdk_oepn_id", info.sdkOpenId ?: "")
            put("product_type", info.productType ?: "")
            put("product_number", info.productNumber.toString())
            put("union_mode", "99")
            put("action_id", CloudGameParams.instance.getParam("action_id") ?: "")
            put("business_extra", CloudGameParams.instance.getParam("non_privacy_common_extra"))
            // Runs after the fixed fields and receives the same map.
            CloudGameParams.instance.applyCommonParams(this)
        }
    }
}
