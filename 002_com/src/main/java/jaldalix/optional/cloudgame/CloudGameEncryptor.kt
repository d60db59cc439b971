package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import org.json.JSONObject

/**
 * The device info of the session with its identifiers encrypted (by the device-info server), for a
 * synchronous read: what the device-info cache holds, or a JSON "msg" while there is none yet.
 */
object CloudGameEncryptor {
    @Volatile
    private var initialized = false

    fun initialize() {
        initialized = true
    }

    fun getDeviceInfo(): String {
        if (!initialized) {
            return msg("设备信息未初始化")
        }
        var info: String? = null
        var failure: String? = null
        // A cached value answers at once; without one the request goes out and this read says so.
        CloudGameDeviceInfo.getDeviceInfo(object : CloudGameCallback<String> {
            override fun onSuccess(result: String) {
                info = result
            }

            override fun onFail(code: Int, msg: String) {
                failure = msg
            }
        })
        return info ?: msg(failure ?: "设备信息获取中，请稍后重试")
    }

    private fun msg(text: String): String = JSONObject().put("msg", text).toString()
}
