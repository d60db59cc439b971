package jaldalix.optional.cloudgame

import com.google.gson.annotations.SerializedName

/**
 * The order server's answer to a create-order request: code 0 with the order, or an error code and
 * message.
 */
class CreateOrderResponse {
    var code: Int = -1
    var message: String? = null

    @SerializedName("order_info")
    var orderInfo: OrderInfo? = null

    fun isSuccess(): Boolean = code == 0

    override fun toString(): String = "CreateOrderResponse(code=$code, message=$message, orderInfo=$orderInfo)"

    class OrderInfo {
        @SerializedName("order_id")
        var orderId: String? = null

        @SerializedName("out_order_id")
        var outOrderId: String? = null

        /** The pay scheme of the order (order_id and out_order_id in its query). */
        @SerializedName("sdk_param")
        var sdkParam: String? = null

        override fun toString(): String = "OrderInfo(orderId=$orderId, outOrderId=$outOrderId, sdkParam=$sdkParam)"
    }
}
