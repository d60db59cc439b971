/*
 * Implements the rewarded-ad scene: a caller sets an AdListener and calls requestAd, and the
 * outcomes come back later over the websocket channel. Building the object registers a channel
 * listener that accepts only two instruction names. An ack for the display command is turned into
 * onRequestAdResult, and a display-result command is turned into onWatchAdResult. In both cases
 * the extra JSON string is parsed into a map first. The listener field is the only mutable state,
 * and results that arrive while it is null are logged and dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AdScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.MonitorHelper as ApiCallbackReporter

/**
 * 激励广告场景
 */
internal class AdSceneImpl : AdScene {

    internal val TAG = "AdScene"

    /**
     * 展示结果：成功
     */
    private var DISPLAY_RESULT_SUCCESS = 0

    /**
     * 展示结果：失败
     */
    private val DISPLAY_RESULT_FAIL = 1

    /**
     * 展示结果：次数到达上限
     */
    private val DISPLAY_RESULT_ARRIVAL_FREQUENCY = 100

    /**
     * 观看激励广告结果：完整观看
     */
    private val WATCH_RESULT_COMPLETE = 101

    /**
     * 观看激励广告结果：中途退出
     */
    private val WATCH_RESULT_INCOMPLETE = 102

    /**
     * 工程激励广告cmd
     */
    internal val CMD_CLOUD_AD_DISPLAY = "cloud_ad_display"

    /**
     * 工程激励广告结果cmd
     */
    private val CMD_CLOUD_AD_DISPLAY_RESULT = "cloud_ad_display_result"

    /**
     * 结果key
     */
    private val KEY_AD_RESULT = "ad_result"

    /**
     * 结果消息
     */
    private val KEY_AD_MESSAGE = "ad_message"

    /**
     * 结果透传信息
     */
    internal val KEY_EXTRA = "extra"

    /**
     * 是否完整观看值
     */
    private val KEY_COMPLETE = "complete"

    /**
     * 值：激励广告
     */
    private val VALUE_INSPIRE_SD = "inspire_ad"

    /**
     * Null until setSceneListener is called, and both callback helpers check it before use.
     */
    private var mAdListener: AdScene.AdListener? = null

    override fun setSceneListener(listener: Scene.Listener?) {
        // The cast picks the AdListener overload rather than recursing. Null passes through and
        // clears the listener, while a non-AdListener Scene.Listener throws ClassCastException.
        setSceneListener(listener as AdScene.AdListener?)
    }

    override fun getSceneName(): String {
        return AdScene.SCENE_NAME
    }

    /**
     * 设置激励广告监听
     */
    fun setSceneListener(listener: AdScene.AdListener?) {
        this.mAdListener = listener
    }

    override fun requestAd() {
        // Passes an empty map so the delegated call never receives null from this overload.
        requestAd(emptyMap())
    }

    override fun requestAd(extra: Map<String, Any?>?) {
        // Delegates by name, together with this scene and the map, to ReflectUtil. The outcome is
        // reported later by handleAck when an ack whose request inst is CMD_CLOUD_AD_DISPLAY
        // arrives.
        ReflectUtil.callExtensionFunctionInEnv(this, "requestAd", extra)
    }

    private val mWsChannelListener =
        (object : WsChannelListener {
            override fun listenEvents(): List<String> {
                // Subscribes only to the router's Open event, and onWsChannelStateChange just
                // logs.
                return listOf(WsChannelRouter.Open.name)
            }

            override fun wantReceiveInst(inst: String): Boolean {
                // Both names pass the filter. handleCmd only acts on the result command, while the
                // display command matters as the request inside an Ack.
                return listOf(
                    CMD_CLOUD_AD_DISPLAY,
                    CMD_CLOUD_AD_DISPLAY_RESULT
                ).contains(inst)
            }

            override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
                LogUtils.i(TAG, "onMessageReceiveCmd: cmd = ${cmd.toJson()}")

                //处理cmd
                handleCmd(cmd)
            }

            override fun onMessageReceiveAck(ack: Ack) {
                LogUtils.i(TAG, "onMessageReceiveAck: ack = ${ack.toJson()}")

                //处理ack
                handleAck(ack)
            }

            override fun onWsChannelStateChange(
                state: ConnectionState,
                code: Int,
                old: ConnectionState
            ) {
                LogUtils.d(TAG, "onWsChannelStateChange: newState = $state, oldState = $old")
            }

            override fun replyAckBySelf(cmd: WsChannelCmd): Boolean {
                return false
            }

        } as WsChannelListener)

    /**
     * 注册ws链路监听
     */
    init {
        // Property initializers and init blocks run in declaration order, so mWsChannelListener is
        // already assigned here. If this block moved above that property, a null listener would be
        // registered.
        WsChannelManager.inst().registerWsChannelListener(mWsChannelListener)
    }

    /**
     * 处理cmd
     */
    private fun handleCmd(cmd: WsChannelCmd) {
        when (cmd.inst) {

            CMD_CLOUD_AD_DISPLAY_RESULT -> {

                //结果
                val adResult = cmd.getExtraDouble(KEY_AD_RESULT, -1.0).toInt()
                //消息
                val adMessage = cmd.getExtraString(KEY_AD_MESSAGE)
                //透传信息
                val extra: String? = cmd.getExtraString(KEY_EXTRA)
                //转换为Map
                val extraMap: Map<String, Any?> =
                    if (!extra.isNullOrEmpty()) GsonUtil.fromJson(
                        extra,
                        object : TypeToken<Map<String, Any>?>() {}.type
                    ) else emptyMap()

                //根据结果回调
                when (adResult) {
                    DISPLAY_RESULT_SUCCESS -> {
                        callOnWatchAdResult(Result.AD_DISPLAY_SUCCESS.deepCopy(), extraMap)
                    }

                    DISPLAY_RESULT_FAIL -> {
                        // The message is set on the deepCopy result rather than on
                        // Result.AD_DISPLAY_FAIL itself.
                        callOnWatchAdResult(Result.AD_DISPLAY_FAIL.deepCopy().apply {
                            message = adMessage
                        }, extraMap)
                    }

                    DISPLAY_RESULT_ARRIVAL_FREQUENCY -> {
                        callOnWatchAdResult(Result.AD_ARRIVAL_FREQUENCY.deepCopy(), extraMap)
                    }

                    WATCH_RESULT_COMPLETE -> {
                        callOnWatchAdResult(Result.AD_WATCH_COMPLETE.deepCopy(), extraMap)
                    }

                    WATCH_RESULT_INCOMPLETE -> {
                        callOnWatchAdResult(Result.AD_WATCH_INCOMPLETE.deepCopy(), extraMap)
                    }

                    else -> {
                        // Unknown codes are forwarded with their raw number and message instead of
                        // being dropped.
                        callOnWatchAdResult(Result.create(adResult, adMessage), extraMap)
                    }
                }

                return
            }

            else -> {}
        }
    }

    /**
     * 处理ack
     */
    private fun handleAck(ack: Ack) {

        // The ack carries its originating request, and that request's extra is the string parsed
        // below.
        val req = ack.req
        // A missing code becomes -1 and is passed straight to Result.create.
        val code = ack.getExtraDouble("code", -1.0).toInt()
        val message = ack.getExtraString("message")

        when (req.inst) {

            CMD_CLOUD_AD_DISPLAY -> {
                //透传信息
                val extra: String? = req.getExtraString(KEY_EXTRA)
                //转换为Map
                val extraMap: Map<String, Any?> =
                    if (!extra.isNullOrEmpty()) GsonUtil.fromJson(
                        extra,
                        object : TypeToken<Map<String?, Any?>?>() {}.type
                    ) else emptyMap()
                // Request results are always built from the ack's own code and message; no
                // predefined Result constants are used on this path.
                callOnRequestAdResult(Result.create(code, message), extraMap)
                return
            }
            else -> {

            }
        }
    }

    /**
     * 展示激励广告返回
     */
    internal fun callOnRequestAdResult(result: Result, extra: Map<String, Any?>?) {
        LogUtils.i(TAG, "callOnRequestAdResult: result = $result")
        if (mAdListener != null) {
            // Reporting runs only when a listener exists, and it happens before the listener is
            // invoked.
            ApiCallbackReporter.reportCallBackApiSuccess(getSceneName(), "onRequestAdResult", MapUtil.of("result", result))
            // A null extra is replaced with an empty map, so the listener always receives a
            // non-null map.
            mAdListener!!.onRequestAdResult(result, extra ?: emptyMap())
        } else {
            LogUtils.w(TAG, "callOnWatchAdResult: adScene listener is null")
        }
    }

    /**
     * 观看激励广告返回
     */
    internal fun callOnWatchAdResult(result: Result, extra: Map<String, Any?>?) {
        LogUtils.i(TAG, "callOnWatchAdResult: result = $result")
        if (mAdListener != null) {
            // Mirrors callOnRequestAdResult but reports and invokes onWatchAdResult. It is reached
            // only from handleCmd in this class.
            ApiCallbackReporter.reportCallBackApiSuccess(getSceneName(), "onWatchAdResult", MapUtil.of("result", result))
            mAdListener!!.onWatchAdResult(result, extra ?: emptyMap())
        } else {
            LogUtils.w(TAG, "callOnWatchAdResult: adScene listener is null")
        }
    }

}
