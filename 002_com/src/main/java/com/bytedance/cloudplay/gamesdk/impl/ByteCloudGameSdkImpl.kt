/*
 * Acts as the single entry point of the SDK API, starting crash reporting, the debug tool and the
 * message SDK, then choosing cloud or local scene setup from the environment the message SDK
 * reports. Scene setup is not called directly: initCloudScene and initLocalScene look up the
 * extension functions "initCloud" and "initLocal" by name through ReflectUtil. Scenes come from
 * getScene, which registers any scene that is a SystemMessageHandler in a shared map and hands it
 * the message SDK. The listener adapter sends every send result and received message to each
 * handler in that map, so a scene only gets messages after getScene has been called for it.
 * destroy undoes these registrations and drops the context.
 */
package com.bytedance.cloudplay.gamesdk.impl

import android.content.Context
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdkApi
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.debug.DebugTool
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.Weak
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import jaldalix.optional.cloudgame.ApmCrashHelper
import jaldalix.optional.cloudgame.ImMessage as CloudMessage
import jaldalix.optional.cloudgame.MonitorHelper as EventReporter
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil as JsonUtils
import jaldalix.optional.cloudgame.MessageSdk
import jaldalix.optional.cloudgame.MessageSdkListener
import jaldalix.optional.cloudgame.MonitorHelper
import jaldalix.optional.cloudgame.SystemMessageHandler
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object ByteCloudGameSdkImpl : ByteCloudGameSdkApi {

    const val TAG = "ByteCloudGameSdk"

    // Kept in a weak reference holder
    internal var mAppCtx: Context? by Weak<Context>()
    /**
     * Built once when the object is created; getSdkConfig returns this same instance, so callers
     * share and change one config.
     */
    internal val mSdkConfig: SdkConfig = SceneUtils.newSdkConfig()

    /**
     * Stays null until RoomInfoReceiver parses a non-empty reply; each later reply replaces it.
     */
    internal var mRoomInfo: RoomInfo? = null
    internal val msgSdk = MessageSdk.getInstance()

    internal var mExtra: JSONObject? = null
    /**
     * Filled only by SceneUtils.injectScenes in the init block; destroy walks it to undo listener
     * and handler registrations.
     */
    private val mSceneMap: MutableMap<String, Scene<*>> = HashMap()
    /**
     * Keyed by scene name; a ConcurrentHashMap's iterators don't throw if getScene adds or destroy
     * removes entries while a dispatch loop is running.
     */
    private val mSystemMessageHandlerMap = ConcurrentHashMap<String, SystemMessageHandler>()

    init {
        // Runs once, on first access to the object, so the scene map is filled before any API
        // method runs.
        SceneUtils.injectScenes(mSceneMap)
    }

    internal fun addApmCrashTags(config: SdkConfig) {
        val logId = config.logId;
        ApmCrashHelper.getInstance().addTag("log_id", logId);
    }

    /**
     * Sets the tag map on MonitorHelper first, then the common event parameters; EventReporter is
     * an import alias of the same MonitorHelper class.
     */
    internal fun initMonitor(appContext: Context, config: SdkConfig, cloudGameInfo: OpenCloudGameInfo) {
        val tags: MutableMap<String, String> = HashMap()
        tags["device_id"] = config.cloudDeviceId.toString()
        tags["cp_app_id"] = config.appId
        tags["game_id"] = config.gameId
        tags["sdk_version_code"] = getSdkVersionCode().toString()
        tags["sdk_version_name"] = getSdkVersionName()
        tags["sdk_build_info"] = getBuildVersion()
        MonitorHelper.getInstance().init(appContext.applicationContext, tags, cloudGameInfo.cloudDeviceId)
        LogUtils.i(TAG, "init monitor, deviceId: " + config.cloudDeviceId + ", sdk version: " + getSdkVersionName() + ", build: " + getBuildVersion())
        EventReporter.init();
        EventReporter.setLogId(cloudGameInfo.logId);
        EventReporter.putCommonParam("cp_app_id", config.appId);
        EventReporter.putCommonParam("boe", cloudGameInfo.isBoe.toString());
        EventReporter.putCommonParam("cloud_device_id", cloudGameInfo.cloudDeviceId);
        EventReporter.putCommonParam("game_id", cloudGameInfo.gameId);
        EventReporter.putCommonParam("channel", cloudGameInfo.subChannel);
        EventReporter.putCommonParam("token", cloudGameInfo.token);
        EventReporter.putCommonParam("client_device_platform", cloudGameInfo.clientDevicePlatform);
        EventReporter.putCommonParam("sdk_version", getSdkVersionName());
        EventReporter.putCommonParam("sdk_build_info", getBuildVersion());
        EventReporter.setDeviceId(config.cloudDeviceId.toString())
    }

    override fun init(appContext: Context, appId: String, identifyId: String, callBack: InitCallBack?) {
        // Order matters: mAppCtx must be set before the crash helper and debug tool read it, and
        // msgSdk.init comes last so its environment callback finds everything ready.
        AppLifecycle.register(appContext)
        mAppCtx = appContext.applicationContext
        ApmCrashHelper.getInstance().init(mAppCtx)
        DebugTool.inst().init(mAppCtx)
        msgSdk.init(appContext.applicationContext, identifyId, CloudSceneInitCallback(appId, callBack))
    }

    // Sets up the cloud or local scenes once the environment is known
    class CloudSceneInitCallback : InitCallbackAdapter {

        /**
         * Kept so the environment callbacks can hand the caller's callback on to scene setup.
         */
        private val appId: String
        private val callBack: InitCallBack?

        constructor(appId: String, initCallBack: InitCallBack?) : super(initCallBack) {
            this.appId = appId
            this.callBack = initCallBack
        }

        /**
         * Does not call super, so the caller is not sent SUCCESS here; the callback goes to
         * initCloudScene instead. onFailed is inherited and still reports failures directly.
         */
        override fun onCloudEnv() {
            ByteCloudGameSdkImpl.initCloudScene(appId, callBack)
        }

        override fun onLocalEnv() {
            ByteCloudGameSdkImpl.initLocalScene(appId, callBack)
        }
    }

    open class InitCallbackAdapter : MessageSdkListener {

        /**
         * Maps message SDK results to Result: a cloud environment gives SUCCESS, a local one gives
         * NOT_IN_CLOUD, and a failure gives Result.create(code, msg).
         */
        private val callBack: InitCallBack?

        constructor(initCallBack: InitCallBack?) {
            this.callBack = initCallBack
        }

        override fun onCloudEnv() {
            callBack?.onResult(Result.SUCCESS)
        }

        override fun onLocalEnv() {
            callBack?.onResult(Result.NOT_IN_CLOUD)
        }

        override fun onFailed(code: Int, msg: String) {
            callBack?.onResult(Result.create(code, msg))
        }

        override fun onSendResult(code: Int, messageId: String, sentUserId: String) {
            LogUtils.i(TAG, "send msg[" + messageId + "] result: " + code + ", sentUserId：" + sentUserId);
            // With no registered handlers the result is only logged.
            for (entrySet in mSystemMessageHandlerMap.entries) {
                entrySet.value.onSendResult(code, messageId, sentUserId)
            }
        }

        override fun onReceive(userId: String, msg: CloudMessage) {
            // The whole message is serialised to JSON for the log before every registered handler
            // receives it.
            LogUtils.i(TAG, "onReceive: userId=" + userId + ", " + JsonUtils.toJson(msg))
            for (entrySet in mSystemMessageHandlerMap.entries) {
                val handler = entrySet.value
                handler.onReceive(userId, msg)
            }
        }
    }

    override fun initEnv(appContext: Context, identifyId: String, callBack: InitCallBack?) {
        // Unlike init, this skips lifecycle registration and the crash helper, and its adapter
        // only reports the environment without setting up any scene.
        mAppCtx = appContext.applicationContext
        DebugTool.inst().init(mAppCtx)
        msgSdk.init(mAppCtx, identifyId, InitCallbackAdapter(callBack))
    }

    override fun initCloudScene(appId: String, callBack: InitCallBack?) {
        // The function is found by name, so renaming the initCloud extension breaks cloud setup at
        // run time, not at compile time.
        ReflectUtil.callExtensionFunction(this, "initCloud", appId, callBack)

    }

    override fun initLocalScene(appId: String, callBack: InitCallBack?) {
        ReflectUtil.callExtensionFunction(this, "initLocal", appId, callBack)
    }

    override fun isRunningCloud(): Boolean {
        return msgSdk.isRunningCloud()
    }

    override fun sendToClient(message: String) {
        msgSdk.sendMessage(message)
    }

    override fun getAppContext(): Context? {
        return mAppCtx
    }

    override fun getSdkConfig(): SdkConfig {
        return mSdkConfig
    }

    override fun getGameExtra(callBack: Scene.CallBack<JSONObject>?) {
        // Going through getScene means the common scene is registered as a message handler, if it
        // is one, before its request is sent.
        getScene(SceneCommon::class.java)?.getGameExtra(callBack)
    }

    override fun getRoomInfo(callBack: Scene.CallBack<RoomInfo>?) {
        // Answered asynchronously; the receiver caches the parsed room info in mRoomInfo before it
        // calls back.
        msgSdk.requestRoomInfo(RoomInfoReceiver<RoomInfo>(callBack))
    }

    override fun exitCloud(callBack: Scene.CallBack<Result>?) {
        getScene(GameScene::class.java)?.exitCloud(callBack)
    }

    override fun <S : Scene<*>?> getScene(clazz: Class<out S>): S {
        val scene: Scene<*> = SceneUtils.getScene<Scene<*>>(clazz)
        val sceneName = scene.sceneName
        // Scenes that handle system messages are registered once and receive the message SDK
        if (scene is SystemMessageHandler) {
            // Only the first call for a given sceneName registers and injects; later calls return
            // the scene without injecting the message SDK again.
            if (!mSystemMessageHandlerMap.containsKey(sceneName)) {
                mSystemMessageHandlerMap[sceneName] = scene
                scene.injectIMessageSdk(msgSdk)
            }
        }
        // The cast is unchecked, so a mismatched class only fails where the caller uses the
        // result.
        return scene as S
    }

    override fun destroy() {
        LogUtils.i(TAG, "destroy")
        // Covers only scenes that were placed in mSceneMap; handlers are removed by that map's
        // key.
        for (entrySet in mSceneMap.entries) {
            if (entrySet.value is WsChannelListener) {
                WsChannelManager.inst().unregisterWsChannelListener(entrySet.value as WsChannelListener)
            }
            if (entrySet.value is SystemMessageHandler) {
                mSystemMessageHandlerMap.remove(entrySet.key)
            }
        }
        msgSdk.destroy()
        // After this, getAppContext returns null until init or initEnv runs again.
        mAppCtx = null
    }

    override fun getBuildVersion(): String {
        // These version and channel values are fixed in code; the version name and build string
        // also go into the monitor tags and common parameters.
        return "HEAD-3fe1bbc-dirty-release"
    }

    internal fun getLocalChannel(): String {
        return "101_douyin_1"
    }

    override fun getSdkVersionCode(): Int {
        return 1031590
    }

    override fun getSdkVersionName(): String {
        return "1.3.15.cnInternalCloud"
    }

    /**
     * These deprecated reporting overloads do nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun reportLoginResult(result: Result?) {
    }

    @Deprecated("Deprecated in Java")
    override fun reportLoginResult(result: Result?, message: String?) {
    }

    @Deprecated("Deprecated in Java")
    override fun reportOrderRequest(orderId: String?, result: Result?) {
    }

    @Deprecated("Deprecated in Java")
    override fun reportOrderRequest(orderId: String?, result: Result?, message: String?) {
    }

}
