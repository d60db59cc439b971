/*
 * Fetches the SDK init switch settings from a server, hands the result to CommonCoreData, then
 * fires a completion callback on the main thread. start does one of three things: it skips the
 * request and stores a data_from -1 marker, sends the request at once, or waits for a
 * network-available event before sending. sendRequest posts a form with app, package and module
 * details from a network thread. It makes up to three attempts, each with a timeout taken from
 * configuration. A good response is cached and stored; a failure falls back to the cached copy or
 * a default value. Success, failure and the skipped case all end in notifyCompleted.
 */
package jaldalix.common.host

import android.content.Context
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData
import com.bytedance.ttgame.tob.common.host.base.api.utils.NetworkChangeManager
import com.bytedance.ttgame.tob.common.host.base.api.utils.NetworkChangeReceiver
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import osdk.okhttp3.FormBody
import osdk.okhttp3.OkHttpClient
import osdk.okhttp3.Request
import osdk.okhttp3.Response
import osdk.okhttp3.ResponseBody

class DataLinkSwitchManager : NetworkChangeReceiver.INetworkAvailable {
    /**
     * Stored by start so that isAvailable, called later by the network listener, can resume the
     * request. Both fields are lateinit, so calling isAvailable before start throws.
     */
    private lateinit var context: Context
    private lateinit var onCompleted: () -> Unit
    private val gson = Gson()

    companion object {
        private const val TAG = "DataLinkSwitchRequest"
        private const val SDK_INIT_PARAMS_URL = "https://sdk-init.example/osdk/gamecp/account/v1/get_sdk_init_params/"
        private const val MAX_RETRY_COUNT = 2

        // 缓存相关常量
        private const val CACHE_KEY = "key_cached_init_switch_data"

        // Lazily created singleton guarded by a lock. The fields belong to the instance, so a
        // second start on it replaces the stored context and callback.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DataLinkSwitchManager()
        }
    }

    /**
     * Must run before isAvailable. When a request is needed but the network is down, nothing
     * completes until NetworkChangeManager reports availability.
     */
    fun start(context: Context, onCompleted: () -> Unit) {
        this.context = context
        this.onCompleted = onCompleted

        if (CommonCoreData.getInstance().needRequestDataLinkSwitch()) {
            if (NetworkChangeReceiver.isNetworkAvailable(context)) {
                sendRequest(context, onCompleted)
            } else {
                NetworkChangeManager.getInstance().register(context, this)
            }
        } else {
            // 不需要请求，设置默认数据并立即通知完成
            ALogger.i(TAG, "[initSwitch]No need to request DataLinkSwitch")
            // data_from -1 marks data that was never requested; network data gets 1 and cached
            // data gets 2.
            CommonCoreData.getInstance().setInitSwitchData(
                InitSwitchData(
                    data_from = (-1)
                )
            )

            notifyCompleted(onCompleted)
        }
    }

    override fun isAvailable(isAvailable: Boolean) {
        ALogger.i(TAG, "[initSwitch]Network is changed available：${isAvailable}")
        // Only a true event resumes the request; a false event leaves the listener registered and
        // keeps waiting.
        if (isAvailable) {
            NetworkChangeManager.getInstance().unRegisterNetworkChangeReceiver(context, this)
            sendRequest(context, onCompleted)
        }
    }

    private fun sendRequest(context: Context, onCompleted: () -> Unit) {
        ALogger.i(TAG, "[initSwitch]Request DataLinkSwitch")
        val totalStartTime = System.currentTimeMillis()
        CommonCoreData.getInstance().sendLog("init_switch_request", null)

        // Everything in this block runs on the network executor, so results reach notifyCompleted
        // off the main thread and are posted back to it.
        AppExecutors.getInstance().networkIO().execute {
            val request: Request = buildRequest(context)
            // One builder is reused: each attempt overwrites its three timeouts and builds a fresh
            // client from it.
            val okHttpClientBuilder: OkHttpClient.Builder =
                OkHttpClient().newBuilder().retryOnConnectionFailure(true).followRedirects(true)

            // 获取配置的重试超时时间列表
            val retryTimeouts = getRetryTimeouts()

            // 总共尝试 MAX_RETRY_COUNT + 1 次（首次请求 + 重试次数）
            for (requestTime in 0..MAX_RETRY_COUNT) {
                try {
                    // Attempts past the end of the list reuse its last entry, e.g. [3000, 5000]
                    // gives 3000, 5000, 5000 ms. An empty list makes last() throw; the generic
                    // catch absorbs it, so every attempt fails and the fallback runs.
                    val timeoutMs =
                        if (requestTime < retryTimeouts.size) retryTimeouts[requestTime] else retryTimeouts.last()
                    ALogger.i(TAG, "[initSwitch]Retrying request with timeout: $timeoutMs ms")

                    // 配置连接、读取和写入超时
                    okHttpClientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    okHttpClientBuilder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    okHttpClientBuilder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)

                    val startTime = System.currentTimeMillis()
                    val response: Response =
                        okHttpClientBuilder.build().newCall(request)
                            .execute()
                    val logId = response.headers()["x-tt-logid"]
                    val duration = System.currentTimeMillis() - startTime
                    val totalDuration = System.currentTimeMillis() - totalStartTime
                    // Any 2xx response ends the loop. A null body or a non-zero status_code goes
                    // to onRequestFail with no further attempt; only non-2xx codes and exceptions
                    // lead to another attempt.
                    if (response.isSuccessful) {
                        val body: ResponseBody? = response.body()
                        if (body == null) {
                            ALogger.w(TAG, "[initSwitch]Request Fail with RespondBody null, log_id: $logId")
                            onRequestFail(onCompleted)
                            return@execute
                        }
                        // Malformed JSON throws JSONException here; it is caught below and counts
                        // as a failed attempt, so the next attempt follows.
                        val responseData: JSONObject? = body.string()?.let { JSONObject(it) }
                        if (responseData != null) {
                            // The comparison uses equals on the boxed value, so only an integer
                            // zero takes the success branch.
                            val statusCode: Any = responseData.get("status_code")
                            if (statusCode != 0) {
                                ALogger.w(
                                    TAG,
                                    "[initSwitch]Request Success with status_code！=0, log_id: $logId responseData: $responseData"
                                )
                                onRequestFail(onCompleted)
                            } else {
                                val data: String = responseData.get("data").toString()
                                ALogger.i(TAG, "[initSwitch]Request Success ,data $data, log_id: $logId")
                                // The data object is turned back into text so Gson can map it.
                                // data_from is forced to 1 to mark fresh network data.
                                val initSwitchData = gson.fromJson(data, InitSwitchData::class.java).copy(data_from = 1)
                                onRequestSuccess(initSwitchData, onCompleted)
                            }
                        }
                        // 记录日志
                        logInitSwitchResult(
                            success = true,
                            code = 0,
                            msg = "",
                            duration = duration,
                            requestTime = requestTime,
                            isLastTime = true,
                            totalDuration = totalDuration,
                            timeoutInterval = timeoutMs
                        )
                        return@execute
                    } else {
                        ALogger.e(
                            TAG,

                            "[initSwitch]Request failed with code: ${response.code()}, log_id: $logId")
                        // 记录日志
                        logInitSwitchResult(
                            success = false,
                            code = response.code(),
                            msg = "网络请求失败",
                            duration = duration,
                            requestTime = requestTime,
                            isLastTime = requestTime == MAX_RETRY_COUNT,
                            totalDuration = totalDuration,
                            timeoutInterval = timeoutMs
                        )
                        // Closing the failed response before the next attempt releases its
                        // connection.
                        response.close()
                    }
                } catch (e: IOException) {
                    ALogger.e(TAG, "[initSwitch]Request failed with exception: ${e.message}")
                    // 继续重试直到达到最大次数
                } catch (e: JsonSyntaxException) {
                    ALogger.e(TAG, "[initSwitch]Json Parse with exception: ${e.message}")
                    // 继续重试直到达到最大次数
                } catch (e: JSONException) {
                    ALogger.e(TAG, "[initSwitch]Json Exception with exception: ${e.message}")
                    // 继续重试直到达到最大次数
                } catch (e: Exception) {
                    ALogger.e(TAG, "[initSwitch]Exception with exception: ${e.message}")
                    // 继续重试直到达到最大次数
                }
            }

            // Reached only when all attempts ended with non-2xx codes or exceptions.
            onRequestFail(onCompleted)
        }
    }

    private fun onRequestSuccess(data: InitSwitchData, onCompleted: () -> Unit) {
        ALogger.i(TAG, "[initSwitch]onRequestSuccess $data")
        // 缓存数据
        cacheSwitchData(data)
        // 设置数据
        CommonCoreData.getInstance().setInitSwitchData(data)
        // 通知完成
        notifyCompleted(onCompleted)
    }

    /**
     * Never leaves InitSwitchData unset: it uses the cached copy, marked data_from 2, when it is
     * readable, and InitSwitchData() otherwise.
     */
    private fun onRequestFail(onCompleted: () -> Unit) {
        // 尝试从缓存加载数据
        val cachedData = loadCachedSwitchData()
        // 设置数据（即使是默认值也要设置）
        CommonCoreData.getInstance().setInitSwitchData(cachedData)
        ALogger.i(TAG, "[initSwitch]onRequestFail use cache " + cachedData)
        // 通知完成
        notifyCompleted(onCompleted)
    }

    private fun notifyCompleted(onCompleted: () -> Unit) {
        // 确保在主线程执行回调
        if (Looper.getMainLooper() == Looper.myLooper()) {
            onCompleted.invoke()
        } else {
            AppExecutors.getInstance().mainThread().execute {
                onCompleted.invoke()
            }
        }
    }

    private fun cacheSwitchData(data: InitSwitchData) {
        // runCatching swallows any serialization or write error, so a failed cache write never
        // stops completion.
        runCatching {
            CachedDataUtils.putString(CACHE_KEY, gson.toJson(data))
        }
    }

    private fun loadCachedSwitchData(): InitSwitchData {
        val cachedJson = CachedDataUtils.getString(CACHE_KEY)
        // A null or empty cache, unparseable JSON and a null Gson result all yield
        // InitSwitchData().
        if (!cachedJson.isNullOrEmpty()) {
            try { return gson.fromJson(cachedJson, InitSwitchData::class.java)?.copy(data_from = 2)?:InitSwitchData() } catch (e: Exception) {
                ALogger.e(TAG, "[initSwitch]Json Parse with exception: ${e.message}")
                // 如果缓存数据解析失败，返回默认数据
            }
        }
        return InitSwitchData()
    }

    private fun getRetryTimeouts(): List<Long> {
        return SwitchConfigHolder.instance.getConfig().retryTimeouts
    }

    private fun buildRequest(context: Context): Request {
        // All values go as form fields. modules is JSON array text such as "[1,3]", and
        // is_data_check is "true" or "false".
        val body: FormBody = FormBody.Builder()
            .add("app_id", CommonCoreData.getInstance().getConfig().appId)
            .add("os", "1")
            .add("package_name", context.packageName)
            .add("modules", buildModuleList().toString())
            .add("is_data_check", isDataCheck().toString())
            .add("osdk_type", CommonCoreData.getInstance().getConfig().osdkType)
            .add("osdk_version", CommonCoreData.getInstance().getHostVersion().first)
            .build()
        // Joins every name/value pair into one string, e.g. "[os]: 1 ", used only for the log
        // line.
        var text = ""
        for (index in 0 until body.size()) {
            text += "[${body.name(index)}]: ${body.value(index)} "
        }
        ALogger.i(TAG, "[initSwitch]request form body: $text")
        return Request.Builder().url(NetworkSettingsConfig.resolve(SDK_INIT_PARAMS_URL)).post(body).build()
    }

    /**
     * 构建模块列表
     */
    private fun buildModuleList(): JSONArray {
        val components = CommonCoreData.getInstance().getComponents()
        val moduleIdList = mutableListOf<Int>()
        // Walks the enum in declaration order, so ids come out ascending. With components holding
        // "datalink" and "share", the list is [1, 3].
        enumValues<ModuleType>().toList().forEach {
            if (components.contains(it.moduleName)) {
                moduleIdList.add(it.moduleId)
            }
        }

        val moduleId: JSONArray = JSONArray(moduleIdList)
        ALogger.i(TAG, "[initSwitch]module: $moduleIdList")
        return moduleId
    }

    /**
     * 是否进行数据检测
     */
    private fun isDataCheck(): Boolean {
        return DataCheckConfig.isDataCheck()
    }

    /**
     * moduleId is the value sent to the server; moduleName is the value matched against the
     * components lookup.
     */
    enum class ModuleType(val moduleId: Int, val moduleName: String) {
        DataLink(1, "datalink"),
        Douyin(2, "aweme"),
        Share(3, "share"),
        ScreenRecord(4, "screenrecord"),
        CloudGame(5, "cloudgame"),
        Broadcast(6, "livebroadcast"),
        TeamPlay(7, "teamplay"),
        Profile(8, "profile")
    }

    /**
     * 记录InitSwitch请求结果日志
     * 
     * @param success 是否成功
     * @param code 返回码
     * @param msg 返回消息
     * @param duration 请求耗时
     * @param requestTime 请求次数
     * @param isLastTime 是否最后一次请求
     * @param totalDuration 总的耗时
     * @param timeoutInterval 本次超时间隔
     */
    private fun logInitSwitchResult(
        success: Boolean,
        code: Int,
        msg: String,
        duration: Long,
        requestTime: Int,
        isLastTime: Boolean,
        totalDuration: Long,
        timeoutInterval: Long
    ) {
        // code and msg are each written under two keys, code/fail_status and msg/fail_msg, so both
        // pairs carry the same values.
        val params = JSONObject()
        params.put("result", if (success) "success" else "fail")
        params.put("code", code)
        params.put("msg", msg)
        params.put("fail_status", code)
        params.put("fail_msg", msg)
        params.put("duration", duration)
        params.put("request_time", requestTime)
        params.put("is_last_time", isLastTime)
        params.put("total_duration", totalDuration)
        params.put("timeout_interval", timeoutInterval)

        CommonCoreData.getInstance().sendLog("init_switch_result", params)
    }

}
