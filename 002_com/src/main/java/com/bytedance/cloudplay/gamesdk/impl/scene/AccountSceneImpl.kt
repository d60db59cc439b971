/*
 * Implements the cloud game SDK's account scene. It takes commands and acks from the shared
 * websocket channel, turns auth-result and ticket commands into Result objects, and hands them to
 * the host's scene or ticket listener. Building an instance registers it with WsChannelManager, so
 * channel traffic arrives through onMessageReceiveCmd and onMessageReceiveAck and flows into
 * handleChannelCmd. The two listener fields are filled by setSceneListener and read by the two
 * callback paths. Token requests, state changes, ack handling and authorization callbacks are
 * passed by name to ReflectUtil.callExtensionFunctionInEnv instead of being handled here.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper
import com.bytedance.cloudplay.gamesdk.impl.douyinapi.DouYinAuthResultCallBack
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.cloudgame.MonitorHelper as CallbackReporter
import java.util.HashMap

/**
 * 云游戏sdk-账号场景实现类
 */
class AccountSceneImpl : AccountScene, DouYinAuthResultCallBack,
        WsChannelListener {

    internal val TAG = AccountScene.SCENE_NAME
    /**
     * These are matched against cmd.inst. wantReceiveInst accepts all four, but handleChannelCmd
     * acts only on cloud_auth_result and cloud_info_transmit. The other two are only logged there.
     */
    internal val CMD_CHECK_TOKEN = "check_token"
    internal val CMD_CLOUD_AUTH = "cloud_auth"
    private val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"
    private val CMD_CLOUD_AUTH_RESULT = "cloud_auth_result"
    /**
     * This is the key of the sub-object in the command's extra, and also the key of the ticket
     * string inside that sub-object.
     */
    private val MSG_TAG = "ticket"

    var mSceneListener: AccountScene.SceneListener? = null
        set(value) {
            // Listeners from the host are wrapped for the "jaldalix.plugin.cloudgame" plugin context
            // before they are stored, so callbacks run in that context.
            val wrapperValue = ZeusTransformUtils.wrapperContextForParams(value,
                    AccountScene.SceneListener::class.java, "jaldalix.plugin.cloudgame") as AccountScene.SceneListener?
            field = wrapperValue
        }
    /**
     * Read only by callBackCheckTicketResult. It is wrapped the same way as mSceneListener before
     * being stored.
     */
    var mTicketListener: AccountScene.TicketListener? = null
        set(value) {
            val wrapperValue = ZeusTransformUtils.wrapperContextForParams(value,
                    AccountScene.TicketListener::class.java, "jaldalix.plugin.cloudgame") as AccountScene.TicketListener?
            field = wrapperValue
        }

    /**
     * Registration happens first, so the instance is already a channel listener when the "init"
     * extension function is invoked.
     */
    init {
        val wrapperThis = ZeusTransformUtils.preCheckCast(this,
                WsChannelListener::class.java, "jaldalix.plugin.cloudgame") as WsChannelListener
        WsChannelManager.inst().registerWsChannelListener(wrapperThis)
        ReflectUtil.callExtensionFunctionInEnv(this, "init")
    }

    /**
     * The only router event this scene subscribes to is the channel opening.
     */
    override fun listenEvents(): List<String> {
        return listOf(WsChannelRouter.Open.name)
    }

    override fun wantReceiveInst(inst: String): Boolean {
        return listOf(CMD_CHECK_TOKEN, CMD_CLOUD_INFO_TRANSMIT, CMD_CLOUD_AUTH, CMD_CLOUD_AUTH_RESULT).contains(
                inst)
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handleChannelCmd(cmd)
    }
    
    /**
     * The ack goes to the extension handler first. Any response it carries is then processed like
     * an incoming command, so a cloud_auth_result reply is still delivered to listeners.
     */
    override fun onMessageReceiveAck(ack: Ack) {
        handleChannelAck(ack)
        val resp = ack.resp
        if (resp != null) {
            handleChannelCmd(resp)
        }
    }

    override fun requestAuthToken() {
        ReflectUtil.callExtensionFunctionInEnv(this, "requestAuthToken")
    }

    override fun onWsChannelStateChange(state: ConnectionState, code: Int, old: ConnectionState) {
        LogUtils.d(TAG, "call onWsChannelStateChange:$state, $old")
        ReflectUtil.callExtensionFunctionInEnv(this, "onWsChannelStateChange", state, code, old)
    }

    override fun getSceneName(): String = AccountScene.SCENE_NAME

    /**
     * The TicketListener check comes first, so a listener that implements both interfaces is
     * stored only as the ticket listener. A null listener, or one of any other type, leaves both
     * fields unchanged.
     */
    override fun setSceneListener(listener: Scene.Listener?) {
        val wrapperListener = ZeusTransformUtils.wrapperContextForParams(listener,
                Scene.Listener::class.java, "jaldalix.plugin.cloudgame") as Scene.Listener?
        if (ZeusTransformUtils.instanceOf(wrapperListener, AccountScene.TicketListener::class.java)) {
            mTicketListener = ZeusTransformUtils.preCheckCast(wrapperListener,
                    AccountScene.TicketListener::class.java, "jaldalix.plugin.cloudgame") as AccountScene.TicketListener
        } else if (ZeusTransformUtils.instanceOf(wrapperListener, AccountScene.SceneListener::class.java)) {
            val sceneListenerWrapper = ZeusTransformUtils.preCheckCast(wrapperListener,
                    AccountScene.SceneListener::class.java, "jaldalix.plugin.cloudgame") as AccountScene.SceneListener
            // Scene listeners are wrapped in AccountListenerWrapper before storing. The setter
            // then wraps the result again for the plugin context.
            mSceneListener = ZeusTransformUtils.preCheckCast(AccountListenerWrapper(sceneListenerWrapper),
                    AccountScene.SceneListener::class.java, "jaldalix.plugin.cloudgame") as AccountScene.SceneListener
        }
    }

    private fun handleChannelAck(ack: Ack) {
        ReflectUtil.callExtensionFunctionInEnv(this, "handleChannelAck", ack)
    }

    /**
     * The listener is called only when one is set. Nulls are replaced so the host never receives
     * them: a null token becomes "" and a null extra becomes an empty HashMap. The extension
     * function is invoked either way.
     */
    fun callBackCheckTokenResult(result: Result, token: String?, extra: Map<String, Any?>?) {
        @Suppress("UNCHECKED_CAST")
        val wrapperExtra = ZeusTransformUtils.wrapperContextForParams(extra,
                Map::class.java, "jaldalix.plugin.cloudgame") as Map<String, Any?>?
        LogUtils.i(TAG, "call onCheckTokenResult: $result, token: $token")
        if (mSceneListener != null) {
            CallbackReporter.reportCallBackApiSuccess(sceneName,
                "onCheckTokenResult",
                MapUtil.of("result", result, "token", token))
            @Suppress("UNCHECKED_CAST")
            mSceneListener?.onCheckTokenResult(result, token ?: "", wrapperExtra
                    ?: ZeusTransformUtils.preCheckCast(HashMap<String, Any?>(),
                            Map::class.java, "jaldalix.plugin.cloudgame") as Map<String, Any?>)
        }
        ReflectUtil.callExtensionFunctionInEnv(this, "callBackCheckTokenResult", result, token, wrapperExtra)
    }

    private fun handleChannelCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleChannelCmd:${cmd.toJson()}")
        // The user, app and device ids from the command's common section are written into the
        // shared config before the result is delivered. If ConfigHelper returns no config, this
        // step is skipped.
        if (CMD_CLOUD_AUTH_RESULT == cmd.inst) {
            val config = ConfigHelper.getConfig()
            config?.let {
                it.userId = cmd.getCommString("user_id")
                // The ids arrive as doubles and are truncated to Long, so 12345.0 becomes 12345. A
                // missing id becomes 0.
                it.appId = cmd.getCommDouble("app_id", 0.0).toLong()
                it.deviceId = cmd.getCommDouble("device_id", 0.0).toLong()
            }


            // A missing code defaults to -1.0, which becomes -1. That value reaches Result.create
            // unchanged unless it equals FAIL's or CANCEL's code.
            var code = cmd.getExtraDouble("code", -1.0).toInt()
            val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
            val token = sdkConfig.token
            if (code == 0) {
                callBackCheckTokenResult(Result.SUCCESS, token, cmd.extraObj)
            } else {
                // Generic failure and cancel codes are remapped to their auth-specific
                // counterparts. Any other nonzero code is kept as is, and the command's "message"
                // is paired with it.
                if (code == Result.FAIL.code) {
                    code = Result.AUTH_FAIL.code
                } else if (code == Result.CANCEL.code) {
                    code = Result.AUTH_CANCEL.code
                }
                callBackCheckTokenResult(Result.create(code, cmd.getExtraString("message")), token, cmd.extraMap)
            }
        } else if (CMD_CLOUD_INFO_TRANSMIT == cmd.inst) {
            // A command without a ticket sub-object produces no callback at all.
            val ticketObj = cmd.getExtraSubObj(MSG_TAG)
            if (ticketObj.isNotEmpty()) {
                val ticketSubObj = cmd.getExtraSubObj(MSG_TAG)
                var code = MapUtil.doubleToInt(ticketSubObj, "code")
                // The ticket is read only when code is 0. On any other code it stays "" and only
                // the code and message are reported.
                var ticket: String? = ""
                var msg = MapUtil.string(ticketSubObj, "message")
                if (code == 0) {
                    ticket = MapUtil.string(ticketSubObj, MSG_TAG)
                } else if (code == Result.FAIL.code) {
                    code = Result.AUTH_FAIL.code
                } else if (code == Result.CANCEL.code) {
                    code = Result.AUTH_CANCEL.code
                }
                // The code is checked again after remapping. AUTH_FAIL and AUTH_CANCEL therefore
                // go through Result.create together with the message.
                val result: Result = if (code == 0) Result.SUCCESS else {
                    Result.create(code, msg)
                }
                callBackCheckTicketResult(result, ticket)
            }
        }
    }

    private fun callBackCheckTicketResult(result: Result, ticket: String?) {
        LogUtils.i(TAG, "call onCheckTicketResult:$result, ticket=$ticket")
        // The call is reported through CallbackReporter before the listener runs. Without a ticket
        // listener, only a warning is logged.
        if (mTicketListener != null) {
            CallbackReporter.reportCallBackApiSuccess(sceneName,
                "onCheckTicketResult",
                MapUtil.of("result", result, "ticket", ticket))
            mTicketListener!!.onCheckTicketResult(result, ticket)
        } else {
            LogUtils.w(TAG, "call onCheckTokenResult: SceneListener is null!")
        }
    }

    /**
     * The three authorization callbacks below are not handled here. Each only forwards its
     * arguments to the extension function of the same name.
     */
    override fun onDouYinUserAuthResult(result: Result, authCode: String?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onDouYinUserAuthResult", result, authCode)
    }

    override fun onDouYinPhoneAuthResult(result: Result, authCode: String?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onDouYinPhoneAuthResult", result, authCode)
    }

    override fun onRequestAuthError(result: Result) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onRequestAuthError", result)
    }

    /**
     * Returns false for every command.
     */
    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }

}
