/*
 * Decorates a caller's CloudGameCallback so each success or failure is first logged through
 * OmniDeviceInfoImpl.logSdkDeviceInfo, with status 0 on success, and then forwarded unchanged to
 * the wrapped callback.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback

internal class DeviceInfoCallback(
    callback: CloudGameCallback<String>
) : CloudGameCallback<String> {

    private val outerCallback: CloudGameCallback<String> = callback

    override fun onSuccess(result: String) {
        deliverSuccess(result)

    }

    fun deliverSuccess(result: String) {
        OmniDeviceInfoImpl.logSdkDeviceInfo(result, 0, "success")

        outerCallback.onSuccess(result)
    }

    override fun onFail(errorCode: Int, msg: String) {
        OmniDeviceInfoImpl.logSdkDeviceInfo(null, errorCode, msg)

        outerCallback.onFail(errorCode, msg)
    }
}
