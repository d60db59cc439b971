/*
 * Implements ICloudGameService by forwarding calls to the jaldalix.optional.cloudgame helpers,
 * while holding cloud setup (realInit) behind an InitLatch tagged osdk_init and gamesdk_init.
 * onPrepare registers initImpl, which wraps that latch, as an init interceptor and adds a network
 * interceptor. onInit stores the context and, only inside a cloud environment, either runs
 * realInit at once or, when pre-started, releases the osdk_init tag. While pre-started, login,
 * getEncryptDeviceInfo, loginByGameAccountGPTokenBefore and cloudAuthorize wrap their call in a
 * task object for realInitLatch.runWhenReady; every other method forwards directly.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService

import jaldalix.optional.cloudgame.AccessChecker
import jaldalix.optional.cloudgame.AccountService
import jaldalix.optional.cloudgame.CloudGameAuth
import jaldalix.optional.cloudgame.CloudGameBootstrap
import jaldalix.optional.cloudgame.CloudGameDeviceInfo
import jaldalix.optional.cloudgame.CloudGameEncryptor
import jaldalix.optional.cloudgame.CloudGameInitInterceptor
import jaldalix.optional.cloudgame.CloudGameLogger
import jaldalix.optional.cloudgame.CloudGamePayService
import jaldalix.optional.cloudgame.CloudGameParams
import jaldalix.optional.cloudgame.CustomMessage
import jaldalix.optional.cloudgame.InitLatch
import jaldalix.optional.cloudgame.NetworkInterceptor
import jaldalix.optional.cloudgame.PreStartState

import org.json.JSONObject

class CloudGameServiceImpl : AbsOptionalService(), ICloudGameService {

    /**
     * The latch's action is realInit, which reads the lateinit context, so it must not fire before
     * onInit has assigned context, or Kotlin throws UninitializedPropertyAccessException.
     */
    private val realInitLatch: InitLatch = InitLatch { realInit() }.apply {
        addTag(LATCH_TAG_OSDK_INIT)
        addTag(LATCH_TAG_GAME_SDK_INIT)
    }
    /**
     * Assigned only in onInit, and only realInit reads it.
     */
    private lateinit var context: Context
    /**
     * Shares realInitLatch with this class; onPrepare registers it with the plugin context at
     * priority 99.
     */
    private val initImpl = CloudGameInitInterceptor(realInitLatch)

    companion object {
        private const val TAG = "CloudGameService"
        private const val LATCH_TAG_OSDK_INIT = "osdk_init"

        // Public, unlike the osdk_init tag, so it can be referenced outside this class.
        const val LATCH_TAG_GAME_SDK_INIT = "gamesdk_init"
    }

    /**
     * Because of the safe call, the interceptor registration is skipped when no IPluginContext
     * service is found.
     */
    override fun onPrepare(context: Context) {
        CloudGameParams.prepare()
        ServiceManager.getService<IPluginContext>(IPluginContext::class.java)
                ?.registerInitInterceptorWithPriority(initImpl, 99)
        ServiceManager.getService<IRetrofitService>(IRetrofitService::class.java)
                .addInterceptor { NetworkInterceptor() }
    }

    /**
     * Outside a cloud environment nothing is initialized and context is still assigned but never
     * read. Inside one, without pre-start realInit runs immediately; with pre-start only the
     * osdk_init tag is released and realInit is left to the latch.
     */
    override fun onInit(context: Context) {
        CloudGameLogger.w(TAG, "on cloud game service init, cloud plugin version: 2.4.4.0")
        this.context = context
        if (CloudGameParams.isRunningCloud()) {
            if (!PreStartState.isPreStarted()) {
                realInit()
            } else {
                realInitLatch.release(LATCH_TAG_OSDK_INIT)
            }
        }
    }

    override fun login(callback: CloudGameLoginCallback) {
        CloudGameLogger.i(TAG, "login_request")
        // When pre-started, the call waits for the init latch
        if (PreStartState.isPreStarted()) {
            realInitLatch.runWhenReady(LoginTask(callback))
        } else {
            AccountService.login(callback)
        }
    }

    override fun isLogin(): Boolean {
        return AccountService.isLogin()
    }

    override fun getAgeType(): Int {
        return AccountService.getAgeType()
    }

    override fun getAccessToken(): String {
        return AccountService.getAccessToken()
    }

    override fun pay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        CloudGamePayService.pay(info, callback)
    }

    override fun isRunningCloud(): Boolean {
        return CloudGameParams.isRunningCloud()
    }

    override fun exitCloud() {
        CloudGameParams.exitCloud()
    }

    override fun getRiskControlInfo(): String {
        return CloudGameParams.getRiskControlInfo()
    }

    override fun getCpExtra(): String {
        return CloudGameParams.getCpExtra()
    }

    override fun getCloudGameLaunchScene(): String {
        return CloudGameParams.getCloudGameLaunchScene()
    }

    /**
     * A null message is dropped silently and the callback is never invoked.
     */
    override fun sendMessage(message: GameCustomMessage?, callback: MessageCallback?) {
        message?.let {
            CustomMessage.sendMessage(it, callback)
        }
    }

    /**
     * A null handler is ignored.
     */
    override fun registerMessageHandler(handler: MessageHandler?) {
        handler?.let {
            CustomMessage.addGameHandler(it)
        }
    }

    /**
     * A null handler is ignored, matching registerMessageHandler.
     */
    override fun unregisterMessageHandler(handler: MessageHandler?) {
        handler?.let {
            CustomMessage.removeGameHandler(it)
        }
    }

    /**
     * Returns a JSON object with a msg field instead of throwing. The checks run in order and the
     * first failing one picks the message: for example, inside the cloud but not logged in yields
     * the not-logged-in message even if permission is also missing. Only a caller passing all
     * three checks gets CloudGameEncryptor.getDeviceInfo().
     */
    override fun getDeviceInfo(): String {
        return when {
            !isRunningCloud() -> "{\"msg\":\"非云游戏环境不支持调用当前接口\"}"
            !isLogin() -> "{\"msg\":\"用户未登录\"}"
            !AccessChecker.current().hasPermission() -> "{\"msg\":\"无权限\"}"
            else -> CloudGameEncryptor.getDeviceInfo()
        }
    }

    override fun getEncryptDeviceInfo(callback: CloudGameCallback<String>) {
        CloudGameLogger.i(TAG, "getEncryptDeviceInfo")
        if (PreStartState.isPreStarted()) {
            realInitLatch.runWhenReady(EncryptDeviceInfoTask(callback))
        } else {
            CloudGameDeviceInfo.getDeviceInfo(callback)
        }
    }

    /**
     * Forwards directly even while pre-started, unlike login and the GP-token-before step.
     */
    override fun loginByGameAccount(gameLoginInfo: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        AccountService.loginByGameAccount(gameLoginInfo, callback)
    }

    override fun loginByGameAccountGPTokenBefore(callback: CloudGameGetGPTokenCallback) {
        CloudGameLogger.i(TAG, "loginByGameAccountGPTokenBefore: $callback, preStart: ${PreStartState.isPreStarted()}")
        if (PreStartState.isPreStarted()) {
            realInitLatch.runWhenReady(GPTokenBeforeLoginTask(callback))
        } else {
            AccountService.loginByGameAccountGPTokenBefore(callback)
        }
    }

    /**
     * Also not gated by the latch, so it does not wait on realInit when pre-started.
     */
    override fun loginByGameAccountGPTokenAfter(gameLoginInfo: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        AccountService.loginByGameAccountGPTokenAfter(gameLoginInfo, callback)
    }

    /**
     * Not gated by the latch either, so it can run before realInit when pre-started.
     */
    override fun logoutByGameAccount(callback: CloudGameLoginCallback) {
        AccountService.logoutByGameAccount(callback)
    }

    override fun cloudAuthorize(
        scope: String,
        callback: CloudGameCallback<CloudGameAuthResponse>,
        clientKey: String?,
        extraInfo: JSONObject?
    ) {
        CloudGameLogger.i(TAG, "cloudAuthorize, scope: $scope, callback: $callback, clientKey: $clientKey, extraInfo: $extraInfo, preStart: ${PreStartState.isPreStarted()}")
        if (PreStartState.isPreStarted()) {
            realInitLatch.runWhenReady(AuthorizeTask(scope, callback, clientKey, extraInfo))
        } else {
            CloudGameAuth.cloudAuthorize(scope, callback, clientKey, extraInfo)
        }
    }

    /**
     * Runs the setup steps in this fixed order, with the quiet device-info fetch last, after the
     * encryptor is initialized. It reads context, so both of its callers, onInit directly and the
     * latch's action, must come after onInit has stored context.
     */
    private fun realInit() {
        CloudGameBootstrap.setup()
        CloudGameAuth.prepare()
        AccountService.init(context)
        CloudGamePayService.registerReceiver()
        CustomMessage.registerSceneListener()
        CloudGameEncryptor.initialize()
        CloudGameDeviceInfo.fetchDeviceInfoQuietly()
    }
}
