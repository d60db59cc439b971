/*
 * Fetches device info from a cloud game server, overlays locally supplied parameters onto it,
 * caches it and hands callers a JSON string. getDeviceInfo checks the cloud environment, then
 * either serves the cache or runs fetchDeviceInfoFromServer, handleDeviceInfoResponse and
 * adaptAndCacheDeviceInfo. returnDeviceInfo applies a login check last. fetchDeviceInfoQuietly
 * runs the same fetch with a null callback, so it only fills the cache. Once cachedDeviceInfo is
 * set, nothing here replaces it.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.impl.commercialize.net.DeviceInfoNetApi
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 统一设备信息管理类
 *
 * 职责：
 * 1. 统一管理从服务端获取的设备信息（DeviceInfo对象）
 * 2. 缓存逻辑：在返回前缓存适配后的设备信息，后续直接读取缓存返回
 * 3. fetchDeviceInfoQuietly: 只获取并缓存，不返回给用户
 * 4. getDeviceInfo: 获取缓存并返回给用户，走用户登录检查
 */
internal object OmniDeviceInfoImpl {

    private const val TAG = "OmniDeviceInfoImpl"

    // ==== 错误码 ====
    /** 非云游戏环境错误码 */
    private const val ERROR_CODE_NOT_CLOUD = -1
    private const val ERROR_CODE_RESERVED_2 = -2
    /** 用户未登录错误码 */
    private const val ERROR_CODE_NOT_LOGIN = -3
    /** 获取设备信息失败错误码 */
    private const val ERROR_CODE_FETCH_FAILED = -4

    // ==== Gson实例 ====
    private val gson = Gson()

    // ==== 缓存 ====

    /**
     * 缓存的设备信息（DeviceInfo对象）
     * 保存经本地参数适配后的设备信息
     */
    @Volatile
    private var cachedDeviceInfo: DeviceInfo? = null

    /**
     * 静默获取设备信息并缓存
     * 不返回给用户，只是预先获取并存入缓存
     */
    fun fetchDeviceInfoQuietly() {
        // Skips the cloud environment check. The null callback makes the later steps deliver
        // nothing, so only the cache and the logs change.
        try {
            fetchDeviceInfoFromServer(null)
        } catch (exception: Throwable) {
        }
    }

    // ==== 获取设备信息对外接口 ====

    /**
     * 获取设备信息（走用户登录检查）
     *
     * 逻辑：
     * 1. 检查是否为云游戏环境
     * 2. 如果已有缓存，检查用户登录状态后返回缓存
     * 3. 如果缓存为空，发起网络请求并返回结果给调用者
     * 4. 请求成功后缓存数据（返回前缓存）
     *
     * @param outerCallback 结果回调
     *   - onSuccess: 包含所有设备信息字段的JSON
     *   - onFail: 错误码和错误信息
     */
    fun getDeviceInfo(outerCallback: CloudGameCallback<String>) {
        val callback: CloudGameCallback<String> = outerCallback
        CloudGameLogger.i(TAG, "getDeviceInfo")

        // Wrapping first means every outcome below, including the -1 environment failure, is
        // logged before it reaches the caller.
        val wrappedCallback = DeviceInfoCallback(callback)

        // 检查是否为云游戏环境
        if (!CloudGameParams.isRunningCloud()) {
            wrappedCallback.onFail(ERROR_CODE_NOT_CLOUD, "非云游戏环境不支持调用当前接口")
            return
        }

        // 检查缓存（返回前缓存）
        val cached = cachedDeviceInfo
        // The cache is read without the lock, so two concurrent first calls can both fetch;
        // adaptAndCacheDeviceInfo keeps only the first response. Cache hits still get the login
        // check.
        if (cached != null) {
            returnDeviceInfo(cached, wrappedCallback)
            return
        }

        // 发起网络请求并返回给调用者
        fetchDeviceInfoFromServer(wrappedCallback)
    }

    // ==== 内部方法 ====

    /**
     * 从服务端获取设备信息（内部方法）
     * 成功后缓存数据（返回前缓存）
     *
     * @param callback 结果回调，null表示静默模式（不返回给用户）
     */
    private fun fetchDeviceInfoFromServer(originCallback: CloudGameCallback<String>?) {
        val callback: CloudGameCallback<String>? = originCallback

        try {
            val params = mutableMapOf<String, Any>()

            val coreData = ServiceManager.getService(ICoreDataService::class.java)
            val sdkConfig = coreData.getConfig()

            params["app_id"] = sdkConfig.appId

            // cloud_game_token: 优先使用登录返回的token，否则使用SDK初始化时传入的token
            val cloudGameToken = AccountService.getToken().takeIf { it.isNotBlank() }
                ?: ByteCloudGameSdk.inst().sdkConfig?.token
                ?: ""
            // A blank account token counts as absent. With neither token set, an empty string is
            // sent.
            params["cloud_game_token"] = cloudGameToken

            params["app_package"] =
                ByteCloudGameSdk.inst().sdkConfig?.gameId ?: coreData.getAppContext().packageName

            // sub_channel: 优先使用SDK初始化时传入的渠道号，若未传则传空字符串
            params["sub_channel"] = ByteCloudGameSdk.inst().sdkConfig?.subChannel ?: ""

            params["log_id"] = ByteCloudGameSdk.inst().sdkConfig?.logId ?: ""

            params["osdk_type"] = coreData.getOsdkType()

            // Passes the assembled map to CloudGameParams, so whatever that call adds goes out
            // with the request.
            CloudGameParams.putCloudGameParams(params)

            // The log id travels both as its own argument and inside params.
            // handleDeviceInfoResponse runs for each emitted result. Exceptions here are caught
            // and no callback is invoked.
            ServiceManager.getService(IRetrofitService::class.java)
                .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
                .create(DeviceInfoNetApi::class.java)
                .getDeviceInfo(ByteCloudGameSdk.inst().sdkConfig?.logId ?: "", params)
                .observeForever { result -> handleDeviceInfoResponse(callback, result) }
        } catch (exception: Throwable) {
            // 请求失败时静默忽略
        }
    }

    /**
     * 处理设备信息响应（内部方法）
     * 成功后立即缓存数据（返回前缓存）
     */
    private fun handleDeviceInfoResponse(
        originCallback: CloudGameCallback<String>?,
        response: ApiResponse<DeviceInfoResponse>?
    ) {
        val callback: CloudGameCallback<String>? = originCallback

        CloudGameLogger.i(TAG, "get device info response, response: $response, device info: ${response?.body}")

        // 检查响应是否成功且包含设备信息
        if (response == null || !response.isSuccessful || (response.body?.isSuccess() != true) || (response.body?.data == null)) {
            // 先获取错误信息
            val code = response?.body?.code ?: ERROR_CODE_FETCH_FAILED
            // The code falls back to -4 only when there is no body or the body code is null. For
            // example, a body reporting failure with code 1001 and no message yields 1001 plus the
            // default message.
            var message = response?.body?.message

            if (message == null) {
                message = "获取设备信息失败，请重试"
            }

            reportServerDeviceInfo(null, code, message)

            // callback 为 null 表示静默请求（预热），不返回给用户
            callback?.onFail(code, message)
            return
        }

        try {
            // The !! cannot throw here because the guard above returned on a null body or null
            // data.
            val deviceInfo: DeviceInfo = response.body!!.data!!

            reportServerDeviceInfo(deviceInfo, 0, "success")

            adaptAndCacheDeviceInfo(deviceInfo, callback)
        } catch (t: Throwable) {
        }
    }

    /**
     * Synchronized so the check-and-set of cachedDeviceInfo is atomic. The first response is
     * adapted and cached; a later one is dropped, and its caller gets the cached value instead.
     */
    @Synchronized
    private fun adaptAndCacheDeviceInfo(deviceInfo: DeviceInfo, calll: CloudGameCallback<String>?) {
        val callback: CloudGameCallback<String>? = calll
        if (cachedDeviceInfo == null) {
            // 缓存DeviceInfo对象
            CloudGameLogger.i(TAG, "before adapt, info = $deviceInfo")

            // 将SDK传递的res参数设置为res属性
            deviceInfo.res =
                CloudGameParams.getParam("res")
                    .takeIf { it.isNotBlank() } ?: deviceInfo.getResolution()
            // 将SDK传递的device_id参数设置为did属性
            deviceInfo.setDid(
                CloudGameParams.getExtraParam("device_id")
                    .takeIf { it.isNotBlank() } ?: deviceInfo.getDid()
            )
            // Each field takes a non-blank local value from CloudGameParams over the server value.
            // For example, a local ip of "" keeps the server ip. Some keys are read through
            // getParam and others through getExtraParam.
            deviceInfo.setIp(
                CloudGameParams.getParam("ip").takeIf { it.isNotBlank() } ?: deviceInfo.getIp()
            )
            deviceInfo.setUa(
                CloudGameParams.getParam("ua").takeIf { it.isNotBlank() } ?: deviceInfo.getUa()
            )
            deviceInfo.setClickId(
                CloudGameParams.getExtraParam("click_id").takeIf { it.isNotBlank() }
                    ?: deviceInfo.getClickId()
            )
            deviceInfo.setAdChannel(
                CloudGameParams.getExtraParam("ad_channel").takeIf { it.isNotBlank() }
                    ?: deviceInfo.getAdChannel()
            )
            deviceInfo.setOsType(
                CloudGameParams.getExtraParam("os_type").takeIf { it.isNotBlank() }
                    ?: deviceInfo.getOsType()
            )
            deviceInfo.setAppVersion(
                CloudGameParams.getParam("app_version").takeIf { it.isNotBlank() }
                    ?: deviceInfo.getAppVersion()
            )
            // The first non-blank value wins, in this order: local device_model, local
            // device_type, server model, then the server device type. For example, no local values
            // and a blank server model give the server device type.
            deviceInfo.setDeviceModel(
                CloudGameParams.getParam("device_model").takeIf { it.isNotBlank() }
                    ?: CloudGameParams.getParam("device_type").takeIf { it.isNotBlank() }
                    ?: deviceInfo.getDeviceModel().takeIf { it.isNotBlank() }
                    ?: deviceInfo.getDeviceType()
            )

            CloudGameLogger.i(TAG, "after adapt, info = $deviceInfo")

            // Assigned only after adapting, so readers of the volatile field never see a
            // half-adapted object.
            cachedDeviceInfo = deviceInfo
        }

        // 使用缓存数据返回，callback 为 null 时不返回给用户
        cachedDeviceInfo?.let { info ->
            returnDeviceInfo(info, callback)
        }
    }

    /**
     * 返回设备信息给调用者
     * 拼接成JSON返回，包含所有字段
     */
    private fun returnDeviceInfo(info: DeviceInfo, originCallback: CloudGameCallback<String>?) {
        val callback: CloudGameCallback<String>? = originCallback

        // Silent fetches stop before the login check, so warming the cache succeeds even for a
        // logged-out user.
        if (callback == null) {
            return
        }

        // 非云游戏环境已在getDeviceInfo入口处检查，这里直接走用户登录检查
        // 用户登录检查
        if (!info.isLogin() && !AccountService.isLogin()) {
            // Reached only when both the server flag and AccountService report no login. Because
            // this check runs on every call, a cached entry rejected earlier is returned once
            // AccountService reports a login.
            callback.onFail(ERROR_CODE_NOT_LOGIN, "用户未登录，请登录后获取")
            return
        }

        // 拼接JSON返回，包含所有字段
        val json = JSONObject().apply {
            // The encrypted ids, ocean_channel and extra_info come straight from the server. The
            // did, ip, ua, click_id, ad_channel, os_type, device_model and app_version values may
            // carry local overrides.
            put("res", info.getResolution())
            put("did", info.getDid())
            put("ip", info.getIp())
            put("ua", info.getUa())
            put("encrypt_oaid", info.getEncryptOaid())
            put("encrypt_android_id", info.getEncryptAndroidID())
            put("encrypt_imei", info.getEncryptImei())
            put("click_id", info.getClickId())
            put("ad_channel", info.getAdChannel())
            put("encrypt_idfa", info.getEncryptIdfa())
            put("encrypt_caid", info.getEncryptCaid())
            put("os_type", info.getOsType())
            put("device_model", info.getDeviceModel())
            put("app_version", info.getAppVersion())
            put("ocean_channel", info.getOceanChannel())
            put("extra_info", info.getExtraInfo())
        }

        CloudGameLogger.i(TAG, "get device info with callback, params = ${json}")

        callback.onSuccess(json.toString())
    }

    /**
     * 上报设备信息获取结果
     * @param info 设备信息，失败时为 null
     * @param status 状态码，0=成功，非0=失败
     * @param message 状态消息
     */
    private fun reportServerDeviceInfo(info: DeviceInfo?, status: Int, message: String) {
        // Gson serialises a null info to text that is not an object, so parseJson falls back and
        // only the result fields are logged.
        val params = info.toJsonObject()

        params.appendResultFields(status, message)

        ServiceManager.getService(ICoreDataService::class.java)
            .sendLog("osdk_cg_get_device_info_from_server", params)
    }

    fun logSdkDeviceInfo(json: String?, status: Int, message: String) {
        // Failures pass null json. Null or unparseable text gives an empty object, leaving only
        // the result fields.
        val params = json.parseJson()

        params.appendResultFields(status, message)

        ServiceManager.getService(ICoreDataService::class.java)
            .sendLog("osdk_cg_get_device_info_sdk", params)
    }

    private fun JSONObject.appendResultFields(status: Int, message: String?) {
        try {
            // Status 0 maps to success and anything else to fail; for example, status -3 logs fail
            // with fail_status -3. Errors from put are discarded.
            put("result", if (status == 0) "success" else "fail")
            put("fail_status", status)
            put("fail_msg", message)
        } catch (t: Throwable) {
        }
    }

    private fun DeviceInfo?.toJsonObject(): JSONObject {
        return try {
            gson.toJson(this).parseJson()
        } catch (t: Throwable) {
            JSONObject()
        }
    }

    private fun String?.parseJson(): JSONObject {
        val rawJson = this
        // Null, empty or whitespace-only input returns an empty object without parsing.
        if (rawJson.isNullOrBlank()) {
            return JSONObject()
        }
        return try {
            JSONObject(rawJson)
        } catch (t: Throwable) {
            JSONObject()
        }
    }
}
