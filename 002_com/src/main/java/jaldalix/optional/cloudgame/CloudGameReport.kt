/*
 * Sends the cloud pay's business events to the host's event log through the core data service, one
 * call per step: order creation start and result, then pay start and result. The params of each
 * event start from payParams (cp order id, amount in cents, product id and name). orderParams adds
 * the order id, out order id and scheme on top, and the result events add the outcome, fail status
 * and fail message. The single instance is reached through report, and it keeps no state between
 * calls.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import org.json.JSONObject

/**
 * The cloud pay's business events (order creation and pay, start and result) in the host's event
 * log, with the pay info and the order's ids.
 */
class CloudGameReport private constructor() {

    fun createOrderStart(info: CloudGamePayInfo) {
        send("osdk_cg_create_order_start", payParams(info))
    }

    fun createOrderResult(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        isSuccess: Boolean,
        errorCode: Int,
        errorMsg: String
    ) {
        // fail_status and fail_msg are put on success too, holding whatever code and message the
        // caller passed, while result is the text success or fail.
        send("osdk_cg_create_order_result", orderParams(info, orderId, outOrderId, scheme)
            .put("result", if (isSuccess) "success" else "fail")
            .put("fail_status", errorCode)
            .put("fail_msg", errorMsg))
    }

    fun payStart(info: CloudGamePayInfo, orderId: String, outOrderId: String, scheme: String, payPathMethod: String) {
        send("osdk_cg_pay_start", orderParams(info, orderId, outOrderId, scheme).put("pay_path_method", payPathMethod))
    }

    fun payResult(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        isSuccess: Boolean,
        errorCode: Int,
        errorMsg: String,
        payPathMethod: String
    ) {
        send("osdk_cg_pay_result", orderParams(info, orderId, outOrderId, scheme)
            .put("pay_path_method", payPathMethod)
            .put("result", if (isSuccess) "success" else "fail")
            .put("fail_status", errorCode)
            .put("fail_msg", errorMsg))
    }

    /**
     * A null cp order id, product id or product name becomes "", so these keys are present in
     * every event, and amount goes in as the cents value unchanged.
     */
    private fun payParams(info: CloudGamePayInfo): JSONObject = JSONObject()
        .put("cp_order_id", info.cpOrderId.orEmpty())
        .put("amount", info.amountInCent)
        .put("product_id", info.productId.orEmpty())
        .put("product_name", info.productName.orEmpty())

    private fun orderParams(info: CloudGamePayInfo, orderId: String, outOrderId: String, scheme: String): JSONObject =
        payParams(info).put("order_id", orderId).put("out_order_id", outOrderId).put("scheme", scheme)

    private fun send(event: String, params: JSONObject) {
        // The service is looked up again on each send rather than held in a field.
        ServiceManager.getService(ICoreDataService::class.java).sendLog(event, params)
    }

    companion object {
        val report = CloudGameReport()
    }
}
