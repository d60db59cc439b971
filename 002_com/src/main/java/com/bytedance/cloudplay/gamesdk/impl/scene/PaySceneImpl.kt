/*
 * Runs the payment scene: it forwards pay orders, receives pay results pushed over the websocket
 * channel, and relays both kinds of outcome to the registered PayScene.SceneListener. The
 * constructor registers the instance with WsChannelManager. From then on, onMessageReceiveCmd
 * turns each cloud_pay_notify command into a Result and passes it to callOnClientPayResult.
 * handlerPayAddiction shows a restriction tips dialog from a JSON message and delivers the
 * send-order result only when its button is clicked. The dialog field is shared between that
 * method and the click handler so that only one dialog is shown at a time.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.app.Activity
import android.app.Dialog
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState

import android.os.Handler
import android.os.Looper
import jaldalix.optional.cloudgame.DialogParams
import jaldalix.optional.cloudgame.MonitorHelper as SdkMonitor
import jaldalix.optional.cloudgame.MonitorHelper.VerifyMonitor
import jaldalix.optional.cloudgame.VerifyDialogHelper

import org.json.JSONObject

class PaySceneImpl : PayScene, WsChannelListener {

    override fun setSceneListener(listener: Scene.Listener?) {
        // The cast lets a null listener through, but any non-null listener that is not a
        // PayScene.SceneListener throws ClassCastException here.
        this.setSceneListener(listener as PayScene.SceneListener?)
    }

    override fun getSceneName(): String {
        return PayScene.SCENE_NAME
    }

    val TAG: String = PayScene.SCENE_NAME

    /**
     * This is the only instruction name that wantReceiveInst and onMessageReceiveCmd accept.
     */
    private val INST_PAY_NOTIFY = "cloud_pay_notify"

    private val INST_LOCAL_PAY_NOTIFY = "local_pay_notify"

    init {
        // Every instance registers itself with the shared manager when it is constructed.
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    /**
     * This holds the restriction tips dialog while it is up. A non-null value that is still
     * showing makes handlerPayAddiction return early.
     */
    var dialog : Dialog ? =null

    val uiHandler = Handler(Looper.getMainLooper())

    fun setSceneListener(listener: PayScene.SceneListener?) {
        mResultListener = listener
    }

    private var mResultListener: PayScene.SceneListener? = null

    override fun sendPayOrder(order: PayOrder) {
        // The order is handed to ReflectUtil together with this scene and the name sendPayOrder.
        ReflectUtil.callExtensionFunctionInEnv(this, "sendPayOrder", order)
    }

    /**
     * A monitor event is reported before the listener is called. With no listener, the result is
     * only logged as a warning and is otherwise dropped.
     */
    fun callOnSendPayOrderResult(result: Result, order: PayOrder) {
        LogUtils.i(TAG, "callOnSendPayOrderResult: $result, orderId: ${order.orderId}")
        if (mResultListener != null) {
            val orderId = order.orderId
            SdkMonitor.reportCallBackApiSuccess(getSceneName(), "onSendPayOrderResult", MapUtil.of("result", result, "orderId", orderId))
            mResultListener!!.onSendPayOrderResult(result, orderId)
        } else {
            LogUtils.w(TAG, "callOnSendPayOrderResult: Scene Listener is null")
        }
    }

    /**
     * The listener receives only the result and the orderId. When RealNameVerifyScene.adult is
     * false, a success is reported as "success", the PAY_CANCEL code as "abandon", and any other
     * failure is not reported.
     */
    fun callOnClientPayResult(
        result: Result,
        orderId: String,
        payTime: Long?,
        payChannel: String?,
        amount: Long?
    ) {
        LogUtils.i(TAG, "callOnClientPayResult: $result, orderId=$orderId")
        if (mResultListener != null) {
            SdkMonitor.reportCallBackApiSuccess(getSceneName(), "onClientPayResult", MapUtil.of("result", result, "orderId", orderId))
            mResultListener!!.onClientPayResult(result, orderId)
        } else {
            LogUtils.w(TAG, "callOnClientPayResult: Scene Listener is null")
        }
        LogUtils.e(TAG,"result id:"+RealNameVerifyScene.adult)
        if(!RealNameVerifyScene.adult) {
            if (result.isSuccess()) {
                VerifyMonitor.reportRechargeResult(System.currentTimeMillis().toString(), "success", "")
            } else if (result.code == Result.PAY_CANCEL.code) {
                VerifyMonitor.reportRechargeResult(System.currentTimeMillis().toString(), "abandon", "")
            }
        }
    }

    override fun listenEvents(): List<String> {
        // Only the channel's Open event is subscribed.
        return listOf(WsChannelRouter.Open.name)
    }

    override fun wantReceiveInst(inst: String): Boolean {
        return INST_PAY_NOTIFY == inst
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        if (INST_PAY_NOTIFY == cmd.inst) {
            // If pay_result is absent, -1.0 is used. The double is truncated, so 2.7 becomes 2.
            var code = cmd.getExtraDouble("pay_result", -1.0).toInt()
            val orderId = cmd.getExtraString("order_id")
            // A code of 0 yields SUCCESS. A code equal to FAIL.code becomes PAY_FAIL.code, one
            // equal to CANCEL.code becomes PAY_CANCEL.code, and any other value is kept as it is.
            val result = if (code == 0) {
                Result.SUCCESS
            } else {
                if (code == Result.FAIL.code) {
                    code = Result.PAY_FAIL.code
                } else if (code == Result.CANCEL.code) {
                    code = Result.PAY_CANCEL.code
                }
                Result.create(code, cmd.getExtraString("message"))
            }
            // The pushed command carries no time, channel or amount, so nulls are passed for them.
            callOnClientPayResult(result, orderId, null, null, null)
        }
    }

    override fun onMessageReceiveAck(ack: Ack?) {

    }

    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }

    override fun onWsChannelStateChange(
        state: ConnectionState,
        code: Int,
        old: ConnectionState,
    ) {
        LogUtils.d(TAG,"call onWsChannelStateChange:$state, $old")
    }

    /**
     * If a dialog is already showing, the method returns and no result is sent for this order.
     * Otherwise the listener gets Result(code, message) only after the tips button is clicked. Any
     * exception instead delivers Result(code, "obj is error") at once.
     */
    fun handlerPayAddiction(code : Int, message: String, order: PayOrder){
        LogUtils.d(TAG,"call handlerPayAddiction:$code, $message")
        try {
            if(dialog != null){
                if(dialog !!.isShowing()){
                    LogUtils.d(TAG,"is showing")
                    return
                }
            }
            // JSONObject throws when the message is not a valid JSON object, and the catch below
            // handles that.
            var obj =  message.let { JSONObject(it) }
            var title = obj.optString("title")
            var content = obj.optString("content")
            // A missing code gives 0, and getReportCode(0) returns -1.
            var ecode = obj.optInt("code")
            var tipsConfig : DialogParams.TipsParams = object: DialogParams.TipsParams(){
                override fun onTipsBtnClick() {
                    // The dialog is dismissed and cleared only when it is still showing. The
                    // result below is sent either way.
                    if (dialog != null) {
                        if (dialog!!.isShowing()) {
                            dialog!!.dismiss()
                            dialog = null
                        }
                    }
                    var result = Result.create(code, message)
                    this@PaySceneImpl.callOnSendPayOrderResult(result, order);
                }
            }
            tipsConfig.titleRes = title
            tipsConfig.contentRes = content
            LogUtils.d(TAG,"call show pay Dialog:${tipsConfig.titleRes}, ${tipsConfig.contentRes}")

            // A current object that is not an Activity throws ClassCastException at this cast,
            // which the catch handles.
            this.dialog = VerifyDialogHelper.showAddictionTipsDialog(com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle.getCurrentAt() as Activity ?,tipsConfig)
            VerifyMonitor.reportRechargeRestrictWarningShow(System.currentTimeMillis().toString(),
                order.getOrderAmount(), getReportCode(ecode), content)

            // The interception is reported as soon as the dialog is shown, before any click.
            VerifyMonitor.reportRechargeResult(System.currentTimeMillis().toString(), "intercept", content)
        }catch ( e : Exception){
            var result = Result.create(code, "obj is error")
            this.callOnSendPayOrderResult(result, order);
            LogUtils.d(TAG,"call handlerPayAddiction:"+e.message)
        }
    }

    // Maps the restriction code from the server message to the code used in reports
    private fun getReportCode(code : Int): Int {
        // The values 5030 through 5034 map in order to 0 through 4. For example, 5032 returns 2,
        // while 5035 or 0 return -1.
        if(code == 5030){
            return 0
        }
        if(code == 5031){
            return 1
        }
        if(code == 5032){
            return 2
        }
        if(code == 5033){
            return 3
        }
        if(code == 5034){
            return 4
        }
        return -1;
    }


}
