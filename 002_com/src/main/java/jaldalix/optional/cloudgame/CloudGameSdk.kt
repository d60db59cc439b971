/*
 * Reports cloud-game lifecycle, login, payment and messaging events to CloudStatisticsReporter as
 * named statistics events. Each public method pairs an event type from EventTypes with an event
 * name from OsdkEvents and passes an error code and status text, which default to a success
 * result. It also passes three JSON objects. Small private builders fill in the one object that
 * varies, and DEFAULT_JSON fills the other slots. Failures while reporting are swallowed inside
 * each method, with one exception: the three plain message methods first check a setting, and that
 * check runs outside the swallowing block.
 */
package jaldalix.optional.cloudgame

import org.json.JSONObject

object CloudGameSdk {

    /**
     * A single empty object is shared by every call that has nothing to put in a slot, so it must
     * stay empty: anything written into it would appear in every later event that uses it.
     */
    private val DEFAULT_JSON: JSONObject = JSONObject()

    /**
     * Together with DEFAULT_MSG_CODE, this forms the default result (code 0, text "success"), so
     * callers only pass these two values when reporting a failure.
     */
    private const val DEFAULT_STATUS = 0

    private const val DEFAULT_MSG_CODE = "success"

    const val OLD_PATH = "old_path"

    const val NEW_PATH = "new_path"

    private const val LOGIN_TYPE = "login_type"

    private const val DURATION = "duration"

    private const val PAY_PATH_METHOD = "pay_path_method"

    private const val CP_ORDER_ID = "cp_order_id"

    private const val ORDER_ID = "order_id"

    private const val OUT_ORDER_ID = "out_order_id"

    private const val MESSAGE_ID_KEY = "message_id"

    private const val KEY_MESSAGE = "message"


    /**
     * Puts the duration in the sixth argument, while every other method here fills the seventh, so
     * the init report is shaped differently from the rest. For example, reportInit(120) sends
     * {"duration":120} with code 0 and "success".
     */
    fun reportInit(duration: Long, errCode: Int = DEFAULT_STATUS, statusMsg: String = DEFAULT_MSG_CODE) {
        // The result of runCatching is discarded, so any exception from building the JSON or from
        // the reporter is dropped silently and never reaches the caller.
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.INIT,
                OsdkEvents.InitEvents.INIT_CLOUD_SCENE,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                JSONObject().also { json ->
                    json.put(DURATION, duration)
                },
                DEFAULT_JSON
            )
        }
    }

    /**
     * Sends loginType under the login_type key in a fresh object. For example, "guest" yields
     * {"login_type":"guest"} under the LOGIN type with GP_TOKEN_REQUEST.
     */
    fun reportGpTokenRequest(loginType: String, errCode: Int = DEFAULT_STATUS, statusMsg: String = DEFAULT_MSG_CODE) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.LOGIN,
                OsdkEvents.LoginEvents.GP_TOKEN_REQUEST,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildLoginParamJson(loginType),
            )
        }
    }

    /**
     * Has the same payload shape as the request variant; only the event name differs, so request
     * and result events for one login can be matched by login_type.
     */
    fun reportGpTokenResult(loginType: String, errCode: Int = DEFAULT_STATUS, statusMsg: String = DEFAULT_MSG_CODE) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.LOGIN,
                OsdkEvents.LoginEvents.GP_TOKEN_RESULT,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildLoginParamJson(loginType),
            )
        }
    }

    /**
     * Differs from the GP token methods only in the event names it uses, ACCESS_TOKEN_REQUEST here
     * and ACCESS_TOKEN_RESULT below.
     */
    fun reportAccessTokenRequest(
        loginType: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.LOGIN,
                OsdkEvents.LoginEvents.ACCESS_TOKEN_REQUEST,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildLoginParamJson(loginType),
            )
        }
    }

    fun reportAccessTokenResult(
        loginType: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.LOGIN,
                OsdkEvents.LoginEvents.ACCESS_TOKEN_RESULT,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildLoginParamJson(loginType),
            )
        }
    }

    /**
     * Carries no parameters of its own, so all three JSON slots are the shared empty object. It is
     * filed under the LOGIN event type, as is reportExitCloud.
     */
    fun reportLogout(
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.LOGIN,
                OsdkEvents.LoginEvents.LOGOUT,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                DEFAULT_JSON,
            )
        }
    }

    /**
     * Is built exactly like reportLogout apart from the EXIT_CLOUD event name.
     */
    fun reportExitCloud(
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.LOGIN,
                OsdkEvents.LoginEvents.EXIT_CLOUD,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                DEFAULT_JSON,
            )
        }
    }

    /**
     * All four order identifiers are required and are sent as given, so empty strings are stored
     * as empty values. For example, ("h5","cp1","o1","out1") yields four keys: pay_path_method=h5,
     * cp_order_id=cp1, order_id=o1, out_order_id=out1.
     */
    fun reportPayRequest(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.PAYMENT,
                OsdkEvents.PaymentEvents.PAY_REQUEST,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildPayParamJson(payPathMethod, cpOrderId, orderId, outOrderId),
            )
        }
    }

    fun reportPayResult(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.PAYMENT,
                OsdkEvents.PaymentEvents.PAY_RESULT,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildPayParamJson(payPathMethod, cpOrderId, orderId, outOrderId),
            )
        }
    }

    /**
     * Uses the same payload shape as reportPayRequest, so order creation events and pay events can
     * be joined on the same identifier keys.
     */
    fun reportCreateOrderRequest(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.PAYMENT,
                OsdkEvents.PaymentEvents.CREATE_ORDER_REQUEST,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildPayParamJson(payPathMethod, cpOrderId, orderId, outOrderId),
            )
        }
    }

    fun reportCreateOrderResult(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.PAYMENT,
                OsdkEvents.PaymentEvents.CREATE_ORDER_RESULT,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildPayParamJson(payPathMethod, cpOrderId, orderId, outOrderId),
            )
        }
    }

    /**
     * Extends the pay payload with the message text and its id, giving six keys in total. These
     * two events are sent even when message logging is disabled.
     */
    fun reportSendMessagePay(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String,
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.PAYMENT,
                OsdkEvents.PaymentEvents.SEND_MESSAGE_PAY,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildPayParamJson(payPathMethod, cpOrderId, orderId, outOrderId).also { json ->
                    json.put(KEY_MESSAGE, message)
                    // The builder returns a new object for each call, so adding keys here cannot
                    // affect any other event. The keys differ from the four order keys, so nothing
                    // is overwritten.
                    json.put(MESSAGE_ID_KEY, messageId)
                },
            )
        }
    }

    /**
     * Mirrors reportSendMessagePay with the RECEIVE_MESSAGE_PAY event name and the same six-key
     * payload.
     */
    fun reportReceiveMessagePay(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String,
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.PAYMENT,
                OsdkEvents.PaymentEvents.RECEIVE_MESSAGE_PAY,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildPayParamJson(payPathMethod, cpOrderId, orderId, outOrderId).also { json ->
                    json.put(KEY_MESSAGE, message)
                    json.put(MESSAGE_ID_KEY, messageId)
                },
            )
        }
    }

    /**
     * Is filed under the MESSAGE event type but is not subject to the message-log setting, so
     * commercialize events are always attempted.
     */
    fun reportSendCommercialize(
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.MESSAGE,
                OsdkEvents.MessageEvents.SEND_COMMERCIALIZE,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildMessageJson(message, messageId),
            )
        }
    }

    /**
     * Has the same payload as reportSendCommercialize, {"message":…, "message_id":…}, with the
     * RECEIVE_COMMERCIALIZE event name.
     */
    fun reportReceiveCommercialize(
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.MESSAGE,
                OsdkEvents.MessageEvents.RECEIVE_COMMERCIALIZE,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildMessageJson(message, messageId),
            )
        }
    }

    fun reportSendMessage(
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        // plain message events are only reported when enabled in the settings
        if (!CloudGameSettings.isMessageLogEnabled()) {
            return
        }
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.MESSAGE,
                OsdkEvents.MessageEvents.SEND_MESSAGE,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildMessageJson(message, messageId),
            )
        }
    }

    /**
     * The settings check sits outside runCatching, so an exception thrown by CloudGameSettings
     * propagates to the caller instead of being swallowed.
     */
    fun reportSendMessageResult(
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        // When the setting is off, nothing is built and nothing is sent.
        if (!CloudGameSettings.isMessageLogEnabled()) {
            return
        }
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.MESSAGE,
                OsdkEvents.MessageEvents.SEND_MESSAGE_RESULT,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildMessageJson(message, messageId),
            )
        }
    }

    fun reportReceiveMessage(
        message: String,
        messageId: String,
        errCode: Int = DEFAULT_STATUS,
        statusMsg: String = DEFAULT_MSG_CODE
    ) {
        // Uses the same gate as the other two plain message methods, so turning the setting off
        // silences all three together.
        if (!CloudGameSettings.isMessageLogEnabled()) {
            return
        }
        kotlin.runCatching {
            CloudStatisticsReporter.report(
                EventTypes.MESSAGE,
                OsdkEvents.MessageEvents.RECEIVE_MESSAGE,
                errCode,
                statusMsg,
                DEFAULT_JSON,
                DEFAULT_JSON,
                buildMessageJson(message, messageId),
            )
        }
    }

    /**
     * Creates a new object on every call so that login payloads never share state with each other
     * or with DEFAULT_JSON.
     */
    private fun buildLoginParamJson(loginType: String): JSONObject = JSONObject().also { json ->
        json.put(LOGIN_TYPE, loginType)
    }

    /**
     * Is used by the four order and pay methods as-is and by the two message pay methods as a base
     * before they add message fields.
     */
    private fun buildPayParamJson(
        payPathMethod: String,
        cpOrderId: String,
        orderId: String,
        outOrderId: String
    ): JSONObject = JSONObject().also { json ->
        json.put(PAY_PATH_METHOD, payPathMethod)
        json.put(CP_ORDER_ID, cpOrderId)
        json.put(ORDER_ID, orderId)
        json.put(OUT_ORDER_ID, outOrderId)
    }

    /**
     * Produces the two-key payload shared by the commercialize and plain message events.
     */
    private fun buildMessageJson(
        message: String,
        messageId: String,
    ): JSONObject = JSONObject().also { json ->
        json.put(KEY_MESSAGE, message)
        json.put(MESSAGE_ID_KEY, messageId)
    }

    /**
     * These event types group the events: LOGIN also covers logout and exit, PAYMENT also covers
     * the message pay events, and MESSAGE covers both commercialize and plain message events.
     */
    object EventTypes {
        const val LOGIN = "ttlive_login"
        const val PAYMENT = "ttlive_payment"
        const val INIT = "ttlive_init"
        const val MESSAGE = "ttlive_message"
    }

    /**
     * Groups event names by the method family that uses them. Each name here is passed by exactly
     * one report method.
     */
    object OsdkEvents {
        object InitEvents {
            const val INIT_CLOUD_SCENE = "osdk_init_cloud_scene"
        }

        object LoginEvents {
            const val GP_TOKEN_REQUEST = "osdk_get_gp_token_request"
            const val GP_TOKEN_RESULT = "osdk_get_gp_token_result"
            const val ACCESS_TOKEN_REQUEST = "osdk_get_access_token_request"
            const val ACCESS_TOKEN_RESULT = "osdk_get_access_token_result"
            const val LOGOUT = "osdk_logout"
            const val EXIT_CLOUD = "osdk_exit_cloud"
        }

        object PaymentEvents {
            const val PAY_REQUEST = "osdk_pay_request"
            const val PAY_RESULT = "osdk_pay_result"
            const val CREATE_ORDER_REQUEST = "osdk_create_order_request"
            const val CREATE_ORDER_RESULT = "osdk_create_order_result"
            const val SEND_MESSAGE_PAY = "osdk_send_message_pay"
            const val RECEIVE_MESSAGE_PAY = "osdk_receive_message_pay"
        }

        object MessageEvents {
            const val SEND_COMMERCIALIZE = "osdk_send_commercialize"
            const val RECEIVE_COMMERCIALIZE = "osdk_receive_commercialize"
            const val SEND_MESSAGE = "osdk_send_message"
            const val SEND_MESSAGE_RESULT = "osdk_send_message_result"
            const val RECEIVE_MESSAGE = "osdk_receive_message"
        }
    }
}
