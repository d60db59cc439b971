/*
 * Provides the cloud-mode versions of SDK startup, login, exit, payment, ads and highlight
 * publishing, written as extension functions on the SDK implementation, the websocket channel
 * manager and the scene classes. initCloud drives startup. It queries the cloud config string and
 * parses it into the extra JSON and the open-game info. It then sets the sandbox and ppe
 * environment, monitoring and attribution, opens the channel through connectToOpenPlatformInCloud,
 * and reports to the init callback once. The scene extensions later read the shared SDK config
 * (token, app id, common params) that startup and token checks fill in. Account, exit and ad
 * requests go out as Open-router websocket commands, while payment and highlight publishing use
 * HTTP with PayOrderCallback and PublishHighlightCallback.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene.HighlightAnchor
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene.HighlightTextInfo
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene.PublishResultCode
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.debug.DebugTool
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo
import com.bytedance.cloudplay.gamesdk.impl.scene.AccountSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.AdSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.GameSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.HighlightSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.PaySceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.DeviceUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.bytedance.cloudplay.gamesdk.impl.utils.SignatureUtils
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.google.gson.JsonObject
import jaldalix.optional.cloudgame.CloudInitializer
import jaldalix.optional.cloudgame.IMessageSdk as CloudMessenger
import jaldalix.optional.cloudgame.MonitorHelper as EventReporter
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil as JsonHelper
import jaldalix.optional.cloudgame.PayDialogHelper
import jaldalix.optional.cloudgame.PayDialogListener
import java.io.File
import org.json.JSONException
import org.json.JSONObject

internal class CloudExtension {
    companion object {
        /**
         * Works on the WsChannelManager.inst() singleton, not on the receiver, and does nothing
         * while the app context is unset. A live connection is released first, so each call builds
         * a fresh connection from the cloud device id and the install id.
         */
        fun WsChannelManager.connectToOpenPlatformInCloud(config: SdkConfig) {
            if (ByteCloudGameSdkImpl.mAppCtx != null) {
                LogUtils.d("WsChannelManager", "connectToOpenPlatformInCloud start")
                if (WsChannelManager.inst().isConnected()) {
                    LogUtils.d("ByteCloudGameSdk", "connectToOpenPlatformInCloud: release old connection")
                    WsChannelManager.inst().release()
                }
                val deviceId = config.cloudDeviceId.toString()
                val installId = DeviceUtils.getInstallId()
                LogUtils.d("ByteCloudGameSdk", "deviceId: $deviceId, installId: $installId")
                WsChannelManager.inst().initCloud(ByteCloudGameSdkImpl.mAppCtx, deviceId, installId)
                LogUtils.d("ByteCloudGameSdk", "connectToOpenPlatformInCloud start connect")
                WsChannelManager.inst().connect()
            }
        }

        /**
         * Returns at once, without calling callBack, when not running in the cloud. Otherwise
         * every path through the config receiver ends in the finally block, which calls callBack
         * exactly once when it is non-null.
         */
        fun ByteCloudGameSdkImpl.initCloud(appId: String, callBack: InitCallBack?) {
            if (!isRunningCloud) return

            CloudInitializer.inst().init(mAppCtx)

            SceneUtils.setAppId(mSdkConfig, appId)

            // The room info is fetched here only so it can be logged; nothing else in this method
            // uses the result.
            val messageSdk = msgSdk
            LogUtils.i("ByteCloudGameSdk", "cloud core: " + messageSdk.getCoreInfo())
            LogUtils.i("ByteCloudGameSdk", "get room info")
            getRoomInfo(object : Scene.CallBack<RoomInfo> {
                override fun onResult(info: RoomInfo?) {
                    LogUtils.i("ByteCloudGameSdk", "room info: " + JsonHelper.toJson(info))
                }
            })

            LogUtils.d("ByteCloudGameSdk", "get config info")
            msgSdk.queryConfig(object : CloudMessenger.Receiver<String> {
                override fun receive(result: String) {
                    LogUtils.i("ByteCloudGameSdk", "config info: $result")

                    // The type is reset to 0 on every config reply, before parsing. The code
                    // starts as DATA_PARSE_FAIL and becomes SUCCESS only when the open info parses
                    // fully.
                    SceneUtils.setType(mSdkConfig, 0)
                    var code = Result.DATA_PARSE_FAIL.deepCopy()
                    var debugFlag = 0
                    var networkDetect = true
                    // 更新数据源
                    try {
                        // JSONObject throws when the reply is not a JSON object, which sends
                        // control to the catch with debugFlag 1 and DATA_PARSE_FAIL. A missing
                        // "orientation" key gives 0 through optInt.
                        mExtra = JSONObject(result)
                        val orientation = if (null == mExtra) 0 else mExtra!!.optInt("orientation")
                        SceneUtils.setOrientation(mSdkConfig, orientation)
                        // remove both reads and strips the open info, so the extra stored into the
                        // config below no longer carries it. A non-string value fails the cast and
                        // ends in the catch block.
                        val openInfo = mExtra!!.remove("cloud_game_open_info")
                        LogUtils.i("ByteCloudGameSdk", "openInfo info: $openInfo")
                        val openData =
                            if (openInfo != null) JsonHelper.fromJson(
                                openInfo as String,
                                OpenCloudGameInfo::class.java
                            ) else null

                        // Missing or unparsable open info still counts as a parse failure. In that
                        // case the environment, monitor and channel setup are all skipped, while
                        // the remote config is still loaded.
                        if (null == openData) {
                            LogUtils.w("ByteCloudGameSdk", "parse config info fail")
                            code = Result.DATA_PARSE_FAIL.deepCopy()
                            debugFlag = 1
                        } else {
                            // A boe environment always forces debugFlag to 1. Otherwise the flag
                            // comes from the open info.
                            debugFlag = if (openData.isBoe) 1 else openData.debugFlag
                            Api.setBoe(openData.isBoe)
                            SceneUtils.setOpenInfo(mSdkConfig, openData)
                            SceneUtils.setExtra(mSdkConfig, mExtra)

                            // 沙箱测试
                            NetworkClient.inst().setSandBox(openData.isSandBox)
                            // 灰度测试
                            val ppe =
                                !openData.env.isNullOrEmpty() && openData.env != "prod"
                            // ppe is true only for a non-empty env other than "prod". For example,
                            // env null or "prod" gives false, and env "gray" gives true with
                            // "gray" passed on as the name. The HTTP client and the websocket
                            // channel receive the same pair.
                            NetworkClient.inst().setPpe(ppe, openData.env)
                            WsChannelManager.inst().setPpe(ppe, openData.env)
                            LogUtils.i("ByteCloudGameSdk", "setPpe: $ppe, name " + openData.env)

                            // Crash tags and the monitor are set up from the config that was just
                            // filled. mAppCtx is asserted non-null at this point.
                            addApmCrashTags(mSdkConfig)
                            initMonitor(
                                mAppCtx!!,
                                mSdkConfig,
                                openData
                            )

                            // The channel is connected only after setPpe has been applied to
                            // WsChannelManager, so it starts with the chosen environment.
                            WsChannelManager.inst().connectToOpenPlatformInCloud(mSdkConfig)

                            var click_id: String? = null
                            var click_id_nature: String? = null
                            // device_info is read from the extra as a string and parsed with Gson.
                            // A missing key gives an empty string, and for that input fromJson
                            // returns null, leaving both click ids null.
                            val extra = mSdkConfig.extra?.optString("device_info")
                            val jsonObject = JsonHelper.fromJson(
                                extra,
                                JsonObject::class.java
                            )
                            click_id = jsonObject?.get("click_id")?.asString
                            click_id_nature = jsonObject?.get("click_id_nature")?.asString

                            // The attribution types are looked up by name through reflection, so a
                            // build without them throws here. The exception is only logged and
                            // startup continues.
                            try {
                                val attributionHelperClazz =
                                    Class.forName("com.bytedance.cloudplay.gamesdk.api.attribution.AttributionHelper")
                                val attributionHelperInstance =
                                    attributionHelperClazz?.getDeclaredField("INSTANCE")
                                val hostAttributionInfoClazz =
                                    Class.forName("com.bytedance.cloudplay.gamesdk.api.attribution.HostAttributionInfo")
                                val setHostDeviceInfo = attributionHelperClazz?.getMethod(
                                    "setHostDeviceInfo",
                                    hostAttributionInfoClazz
                                )
                                val hostAttributionInfoConstructor =
                                    hostAttributionInfoClazz?.getDeclaredConstructor(
                                        Int::class.java,
                                        String::class.java,
                                        String::class.java
                                    )
                                LogUtils.d(
                                    "ByteCloudGameSdk",
                                    "attributionHelper:" + attributionHelperClazz +
                                           ",hostAttributionInfo:" + hostAttributionInfoClazz +
                                           ",setHostDeviceInfo:" + setHostDeviceInfo +
                                           ",hostAttributionInfoConstructor:" + hostAttributionInfoConstructor +
                                           ",attributionHelperInstance:" + attributionHelperInstance
                                )
                                // INSTANCE is read as a static field, so get takes a null receiver
                                // and returns the singleton that setHostDeviceInfo is invoked on.
                                val attributionHelper = attributionHelperInstance?.get(null)
                                val hostAttributionInfo =
                                    hostAttributionInfoConstructor?.newInstance(1, click_id ?: "", click_id_nature ?: "")
                                setHostDeviceInfo?.invoke(attributionHelper, hostAttributionInfo)
                            } catch (t: Exception) {
                                t.printStackTrace()
                                LogUtils.w("ByteCloudGameSdk", "setHostDeviceInfo fail: $t")
                            }
                            // networkDetect decides whether the finally block waits for a
                            // host-online query before reporting success.
                            networkDetect = openData.networkDetectSwitch
                            code = Result.SUCCESS.deepCopy()
                        }
                        // 刷新远程配置
                        ConfigHelper.loadConfig()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        debugFlag = 1
                        LogUtils.e("ByteCloudGameSdk", "extra is not json string", e)
                        code = Result.DATA_PARSE_FAIL.deepCopy()
                    } finally {
                        // The debug flag is applied on every path, including failures. With code
                        // SUCCESS and networkDetect on, success is reported only after
                        // queryHostOnline answers, whatever Boolean it returns. Otherwise the
                        // stored code is passed straight through.
                        DebugTool.inst().debugFlag = debugFlag
                        if (null != callBack) {
                            if (code.isSuccess && networkDetect) {
                                // getScene is asserted non-null, so a missing SceneCommon
                                // registration throws inside the finally block instead of calling
                                // back.
                                getScene(SceneCommon::class.java)!!
                                        .queryHostOnline(object : Scene.CallBack<Boolean?> {
                                            override fun onResult(b: Boolean?) {
                                                callBack.onResult(Result.SUCCESS.deepCopy())
                                            }
                                        })
                            } else {
                                callBack.onResult(code)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Sends CMD_CLOUD_AUTH on the Open router with the common params and returns without a
         * result. Without a config it only logs. The reply reaches handleChannelAckCloud, which
         * reports only a failure code for this command.
         */
        fun AccountSceneImpl.requestAuthTokenCloud() {
            EventReporter.reportCallApi(sceneName, "requestAuthToken", null)
            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.sdkConfig
            if (sdkConfig == null) {
                LogUtils.e(TAG, "not init sdk")
                return
            }
            val cmd = WsChannelCmd.create(
                WsChannelRouter.Open.name,
                CMD_CLOUD_AUTH
            ).putComm(SceneUtils.getCommonParams(sdkConfig))
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
        }

        /**
         * Dispatches on the instruction of the request that produced the ack. The ack code is read
         * as a double with -1 as the default, so an ack without a code counts as a failure.
         */
        fun AccountSceneImpl.handleChannelAckCloud(ack: Ack) {
            LogUtils.i(TAG, "handleChannelAck:" + ack.toJson())
            val request = ack.req
            if (CMD_CHECK_TOKEN == request.inst) {
                val code = ack.getExtraDouble("code", (-1).toDouble()).toInt()
                val token = request.getCommString("token")
                // Only a successful token check stores the token from the request's comm params
                // into the SDK config. Later pay, ad and highlight calls depend on that token.
                if (code == 0) {
                    val sdk = ByteCloudGameSdk.inst()
                    SceneUtils.setToken(sdk.sdkConfig, token)
                    val result = Result.SUCCESS
                    callBackCheckTokenResult(result, token, ack.extraObj)
                } else {
                    val result = Result.create(code, ack.getExtraString("message"))
                    callBackCheckTokenResult(result, token, ack.extraObj)
                }
            } else if (CMD_CLOUD_AUTH == request.inst) {
                val code = ack.getExtraDouble("code", (-1).toDouble()).toInt()
                // A successful cloud auth ack is ignored here. A failure is reported through the
                // same check-token callback, with the token taken from the request.
                if (code != 0) {
                    val token = request.getCommString("token")
                    val result = Result.create(code, ack.getExtraString("message"))
                    callBackCheckTokenResult(result, token, ack.extraObj)
                }
            }
        }

        /**
         * The callback is stored before any check, so callbackCloudExit can reach it even when the
         * config is null and the call fails with -1.
         */
        fun GameSceneImpl.exitCloudCloud(callBack: Scene.CallBack<Result>?) {
            EventReporter.reportCallApi(sceneName, "exitCloud", null)
            mExitCallBack= callBack
            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.sdkConfig
            if (sdkConfig == null) {
                callbackCloudExit(-1, "config is null")
                return
            }
            val router = WsChannelRouter.Open
            // Exit is sent as an info-transmit command, with KEY_FUNC_NAME set to FUNC_NAME next
            // to the common params.
            val cmd = WsChannelCmd.create(router.name, CMD_CLOUD_INFO_TRANSMIT)
            cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
            cmd.putComm(KEY_FUNC_NAME, FUNC_NAME)
            WsChannelManager.inst().sendMsg(router, cmd)
        }

        /**
         * Checks run in order: order validity, then the config. Each failure reports a result and
         * stops. On success a pay dialog opens, and the actual HTTP order creation happens only
         * when the user confirms in onPay.
         */
        fun PaySceneImpl.sendPayOrderCloud(order: PayOrder) {
            EventReporter.reportCallApi(
                sceneName, "sendPayOrder",
                MapUtil.of(
                    "order",
                    order
                )
            )
            if (!order.isValid) {
                LogUtils.e(TAG, "sendPayOrder fail," + Result.EMPTY_ORDER_INFO.message)
                callOnSendPayOrderResult(Result.EMPTY_ORDER_INFO, order)
                return
            }
            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.sdkConfig
            if (sdkConfig == null) {
                LogUtils.e(TAG, "sendPayOrder fail," + Result.NOT_IN_CLOUD.message)
                callOnSendPayOrderResult(Result.NOT_IN_CLOUD, order)
                return
            }
            //记录一次充值请求 打点
            LogUtils.e(TAG, "adult:" +RealNameVerifyScene.adult)
            // A recharge request timestamp is reported only for users whose real-name scene says
            // they are not adults.
            if(!RealNameVerifyScene.adult){
                EventReporter.VerifyMonitor.reportRechargeRequest(System.currentTimeMillis().toString())
            }
            // Closing the dialog reports CANCEL. Confirming builds and signs the order request,
            // and PayOrderCallback reports the outcome.
            PayDialogHelper.show(
                AppLifecycle.getCurrentAt(),
                order,
                object : PayDialogListener {
                    override fun onPay(payOrder: PayOrder, coupon: Coupon?) {
                        val sdk = ByteCloudGameSdk.inst()
                        val sdkConfig = sdk.sdkConfig
                        val url = Api.getFullUrl("/open/api/v1/pay/order/create")
                        val token = sdkConfig.token
                        val jsonMap: MutableMap<String, Any> = HashMap()
                        jsonMap["app_id"] = sdkConfig.appId
                        jsonMap["game_id"] = sdkConfig.gameId
                        jsonMap["token"] = token
                        jsonMap["order_id"] = payOrder.orderId
                        jsonMap["order_amount"] = payOrder.orderAmount
                        jsonMap["goods_id"] = payOrder.goodsId
                        jsonMap["goods_name"] = payOrder.goodsName
                        // Coupon fields are added only when a coupon was chosen, so they are part
                        // of the signed fields only in that case.
                        if (coupon != null) {
                            jsonMap["batch_id"] = coupon.batchId
                            jsonMap["coupon_id"] = coupon.couponId
                        }
                        jsonMap["extra"] = payOrder.extra
                        // The signature is computed over every field put so far and then added as
                        // "sign", so it never covers itself.
                        val sign = SignatureUtils.genParamsSignature("", jsonMap)
                        jsonMap["sign"] = sign
                        // the token is left out of the log
                        LogUtils.d(
                            TAG, "sendPayOrder:" + url + " " + JSONObject(
                                jsonMap - "token"
                            )
                        )
                        // The game order id becomes a common monitor param, so later reported
                        // events carry it.
                        EventReporter.putCommonParam("game_order_id", payOrder.orderId)
                        NetworkClient.inst().postJsonAsync(
                            url,
                            jsonMap, PayOrderCallback(this@sendPayOrderCloud, payOrder)
                        )
                    }

                    override fun onClose(payOrder: PayOrder) {
                        callOnSendPayOrderResult(Result.CANCEL, payOrder)
                    }
                })
        }

        /**
         * Posted to the UI handler so that handlerPayAddiction runs on that handler's thread. It
         * passes the fixed code 150010 and the server message along with the callback's order.
         */
        private class PayAddictionRunnable(
            callback: PayOrderCallback,
            message: String
        ) : Runnable {
            private val callback: PayOrderCallback = callback
            private val message: String = message

            override fun run() {
                callback.paySceneImpl.handlerPayAddiction(
                    150010,
                    message, callback.payOrder
                )
            }

        }

        /**
         * Turns the pay-order HTTP reply into one result for the scene. The recharge result is
         * reported to the monitor first, then the JSON code is mapped. For example,
         * {"code":0,"message":""} reports Result.create(0, ""), and a reply without a code also
         * yields 0 through optInt.
         */
        class PayOrderCallback(
            paySceneImpl: PaySceneImpl,
            payOrder: PayOrder
        ) : NetworkClient.CallBack<Any> {
            val paySceneImpl: PaySceneImpl = paySceneImpl
            val payOrder: PayOrder = payOrder

            override fun onResult(code: Int, response: String?) {
                val json: JSONObject?
                try {
                    var finalCode = Result.PARSE_ERROR.code
                    var error = Result.PARSE_ERROR.message
                    //充值返回
                    EventReporter.VerifyMonitor.reportRechargeResult(
                        System.currentTimeMillis().toString(),
                        code.toString(),
                        response
                    )
                    json = JSONObject(response)
                    finalCode = json.optInt("code")
                    error = json.optString("message")
                    // An already-paid reply is rewritten as success with outcome RESULT_OK. After
                    // this rewrite the addiction check below sees code 0 and takes the normal
                    // result path.
                    if (finalCode == Result.PAY_ORDER_ALREADY_PAID.code) {
                        payOrder.outcome = PayOrder.RESULT_OK
                        finalCode = 0
                        error = ""
                    }
                    // An addiction code marks the order as RESULT_TEENAGER and routes it to the
                    // addiction handler instead of the normal result callback.
                    if (finalCode == Result.PAY_ADDICTION.code) {
                        payOrder.outcome = PayOrder.RESULT_TEENAGER
                        paySceneImpl.uiHandler.post(
                            PayAddictionRunnable(
                                this,
                                error
                            )
                        )
                    } else {
                        paySceneImpl.callOnSendPayOrderResult(
                            Result.create(finalCode, error),
                            payOrder
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    val result = Result.create(Result.PARSE_ERROR.code)
                    paySceneImpl.callOnSendPayOrderResult(result, payOrder)
                    return
                }
            }

            /**
             * Transport failures pass the HTTP-client code through unchanged. The message is the
             * exception's text, or empty when the exception is null.
             */
            override fun onFailure(code: Int, exception: Exception?) {
                val result =
                    Result.create(code, if (null == exception) "" else exception.toString())
                paySceneImpl.callOnSendPayOrderResult(result, payOrder)
            }
        }

        /**
         * A null extra becomes an empty map, so reporting and the JSON conversion below always get
         * a map.
         */
        fun AdSceneImpl.requestAdCloud(extra: Map<String, Any>?) {
            var extra = extra
            if (null == extra) {
                extra = emptyMap()
            }
            EventReporter.reportCallApi(
                sceneName, "requestAd",
                MapUtil.of("extra", extra)
            )
            LogUtils.i(TAG, "requestAd: extra = $extra")
            LogUtils.d(TAG, "requestAd: " + "extra = " + extra)

            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.sdkConfig
            // Requires both a config and a non-empty token, which means auth must have succeeded.
            // Otherwise NOT_INIT_SDK is reported along with the extra.
            if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.token)) {
                LogUtils.e(TAG, "requestAd: not init sdk")
                callOnRequestAdResult(Result.NOT_INIT_SDK, extra)
                return
            }
            val final_extra = extra
            val cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_AD_DISPLAY)
                .putComm(SceneUtils.getCommonParams(sdkConfig))
            // The extra map is sent as a JSON string under KEY_EXTRA. The ad result is not
            // delivered by this method.
            cmd.putExtra(KEY_EXTRA, JSONObject(final_extra).toString())
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
        }

        /**
         * 发布分享
         *
         * @param cover タイトル図のパス
         * @param pictures 画像のパス
         * @param videos ビデオのパス
         * @param topicsInfo ハッシュタグ情報
         * @param anchorInfo アンカー情報
         */
        fun HighlightSceneImpl.publishHighlightCloud(
            cover: String,
            pictures: Array<String>?,
            videos: Array<String>?,
            topicsInfo: HighlightTextInfo?,
            anchorInfo: HighlightAnchor?
        ) {
            // Checks run in order: auth token, app version, then the cover image. The first
            // failure reports its PublishResultCode with null and stops. Only the cover is checked
            // here; the publish rules are then fetched with the package name and token, and
            // PublishHighlightCallback continues with the pictures, videos, anchor and topics.
            val params: MutableMap<String, Any> = HashMap()

            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.sdkConfig
            if (sdkConfig == null || sdkConfig.token.isNullOrEmpty()) {
                callPublishHighlightResult(PublishResultCode.NO_AUTH, null)
                LogUtils.w(TAG, "Please auth")
                return
            }

            if (!checkAppVersion()) {
                callPublishHighlightResult(PublishResultCode.VERSION_NOT_SUPPORTED, null)
                LogUtils.w(TAG, "Please update app version")
                return
            }

            if (!checkPictureRule(File(cover))) {
                callPublishHighlightResult(PublishResultCode.RULES_CHECK_FAIL, null)
                LogUtils.w(TAG, "cover is invalid")
                return
            }

            val packageName =
                ByteCloudGameSdk.inst().appContext.packageName
            params["package_name"] = packageName
            val token = sdkConfig.token
            params["token"] = token
            NetworkClient.inst().getAsync(
                Api.getFullUrl("/open/highlight/rules/get"), params,
                PublishHighlightCallback(
                    this,
                    pictures, videos,
                    cover, anchorInfo, topicsInfo
                )
            )
        }
    }
}
