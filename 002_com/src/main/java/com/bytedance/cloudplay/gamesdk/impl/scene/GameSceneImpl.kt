/*
 * Implements the game scene on top of the websocket channel: the constructor registers the
 * instance with WsChannelManager, so commands and acks on the Open route reach handlerCmd and
 * handlerAck. checkSupportList sends one check_version request and caches the answer in
 * supportList, so later calls are answered without the network. Exit results come by two paths, an
 * ack to a cloud_info_transmit request whose func_name is "exit" or a pushed
 * cloud_info_transmit_result command, and both end in mExitCallBack. Only one support-list
 * callback is held at a time; each new request replaces it.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.text.TextUtils
import android.widget.Toast
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.CustomToast
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil as JsonHelper
import jaldalix.optional.cloudgame.MonitorHelper as SceneEventReporter
import java.util.HashSet

internal class GameSceneImpl : GameScene, WsChannelListener {
    private val TAG: String = GameScene.SCENE_NAME

    /**
     * An ack whose request has this instruction and func_name FUNC_NAME is treated as an exit
     * result.
     */
    internal val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"
    private val CMD_CLOUD_INFO_TRANSMIT_RESULT = "cloud_info_transmit_result"
    private val CMD_CHECK_VERSION = "check_version"

    internal val FUNC_NAME = "exit"

    /**
     * Sent as func_name in check_version so the ack carries the whole supported list.
     */
    private val FUNC_ALL = "all"

    internal val KEY_CODE = "code"
    internal val KEY_FUNC_NAME = "func_name"

    private val KEY_SUPPORT_LIST = "supported_list"

    /**
     * Nothing in this class assigns it; callbackCloudExit reports to it only when it is set.
     */
    var mExitCallBack: Scene.CallBack<Result>? = null
    /**
     * Holds only the latest caller; a second request made before the ack arrives replaces the
     * first callback.
     */
    private var mCheckSupportListCallback: Scene.CallBack<Set<String>?>? = null

    /**
     * Stays null until the first check_version ack has been handled; after that it is reused by
     * every checkSupportList call.
     */
    private var supportList: HashSet<String>? = null

    init {
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    // The listener is accepted but not kept
    override fun setSceneListener(listener: GameScene.SceneListener?) {
    }

    override fun getSceneName(): String {
        return GameScene.SCENE_NAME
    }

    /**
     * The work is done by whatever extension function ReflectUtil resolves under the name
     * "exitCloud".
     */
    override fun  exitCloud(callBack: Scene.CallBack<Result>?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "exitCloud", callBack)
    }

    override  fun checkSupportList(callback: Scene.CallBack<Set<String>?>?) {
        SceneEventReporter.reportCallApi(sceneName, "checkSupportList", null)
        LogUtils.i(TAG, "checkHostSupport()")

        val config = ByteCloudGameSdk.inst().getSdkConfig()
        // Without a config or token no request is sent and the callback receives null at once.
        if (config == null || TextUtils.isEmpty(config.token)) {
            LogUtils.e(TAG, "checkHostSupport: not init sdk")
            callOnCheckSupportListResult(callback, null, "")
            return
        }

        if (supportList != null) {
            callOnCheckSupportListResult(callback, supportList, "")
            return
        }

        // The callback is stored before the message is sent, so handlerAck can find it when the
        // ack for "all" returns.
        WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CHECK_VERSION)
            .putComm(SceneUtils.getCommonParams(config))
            .putComm(KEY_FUNC_NAME, FUNC_ALL)
            .also {
                mCheckSupportListCallback = callback
                WsChannelManager.inst().sendMsg(WsChannelRouter.Open, it)
            }
    }

    //查询版本列表结果回调
    private fun  callOnCheckSupportListResult(
        callback: Scene.CallBack<Set<String>?>?,
        supportList: Set<String>?,
        seqId: String
    ) {
        LogUtils.i(TAG, "callOnCheckHostSupportResult: support = " + JsonHelper.toJson(supportList))
        if (callback != null) {
            callback.onResult(supportList)
        } else {
            LogUtils.w(TAG, "callOnCheckHostSupportResult: callBack is null")
        }
    }

    override fun listenEvents() = listOf(WsChannelRouter.Open.name)

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handlerCmd(cmd)
    }

    override fun onMessageReceiveAck(ack: Ack) {
        handlerAck(ack)
    }

    /**
     * A pushed result command; code is read as a double with default -1.0 and truncated, so a
     * missing code reports -1.
     */
    private fun handlerCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleMessageCmd:" + cmd.toJson())
        if (CMD_CLOUD_INFO_TRANSMIT_RESULT == cmd.inst
            && FUNC_NAME == cmd.getComm(KEY_FUNC_NAME)
        ) {
            callbackCloudExit(cmd.getExtraDouble("code", -1.0).toInt(), cmd.getExtraString("message"))
        }
    }

    private fun handlerAck(ack: Ack) {
        LogUtils.i(TAG, "handleMessageAck:" + ack.toJson())
        val req = ack.req
        // A missing code becomes -1, which counts as a failure in both branches below.
        val code = ack.getExtraDouble("code", -1.0).toInt()
        val message = ack.getExtraString("message")
        if (CMD_CLOUD_INFO_TRANSMIT == req?.inst
            && FUNC_NAME == req!!.getComm(KEY_FUNC_NAME)
        ) {
            // A zero code is not reported from the ack; success then reaches the exit callback
            // only through a cloud_info_transmit_result command.
            if (code != 0) {
                callbackCloudExit(code, message)
            }
            // This code also shows a short toast on the current activity, in addition to the
            // callback.
            if (code == Result.APP_VERSION_NOT_SUPPORT.code) {
                CustomToast.makeText(AppLifecycle.getCurrentAt(), "请在浮窗内退出游戏", Toast.LENGTH_SHORT).show()
            }
        } else if (CMD_CHECK_VERSION == req?.inst &&
            FUNC_ALL == req.getCommString(KEY_FUNC_NAME)
        ) {
            // On success the "supported_list" extra is copied into a HashSet, or an empty set if
            // absent, and "login" and "payment" are always added; for example ["share"] becomes
            // {share, login, payment}.
            if (code == Result.SUCCESS.code) {
                supportList = (ack.getExtra(KEY_SUPPORT_LIST) as List<String>?)
                    ?.let { HashSet(it) }
                    ?: HashSet()
                supportList?.add("login")
                supportList?.add("payment")
            }
            // When the ack failed and nothing was cached, every public field of Scene.Function is
            // read statically; fields that are not static Strings throw and are skipped. This
            // fallback set is cached too, so later calls do not ask again.
            if (supportList == null) {
                supportList = HashSet()
                Scene.Function::class.java.fields.forEach {
                    try {
                        supportList?.add(it.get(null) as String)
                    } catch (ignore: Exception) {
                    }
                }
            }
            callOnCheckSupportListResult(mCheckSupportListCallback, supportList, req.seq)
        }
    }

    /**
     * Wraps the code and message with Result.create; nothing happens when no exit callback is set.
     */
    fun callbackCloudExit(code: Int, message: String?) {
        mExitCallBack?.onResult(Result.create(code, message))
    }

    /**
     * Only these three instructions are accepted; everything else on the route is ignored.
     */
    override fun wantReceiveInst(inst: String?): Boolean {
        return listOf(CMD_CLOUD_INFO_TRANSMIT, CMD_CHECK_VERSION, CMD_CLOUD_INFO_TRANSMIT_RESULT).contains(inst)
    }

    override fun onWsChannelStateChange(
        curState: ConnectionState?,
        curStateCode: Int,
        prevState: ConnectionState?
    ) {

    }

    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }

}
