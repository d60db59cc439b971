package jaldalix.optional.cloudgame

/**
 * The device-info server's answer: code 0 with the device info, or an error code and message.
 */
class DeviceInfoResponse {
    var code: Int? = null
    var message: String? = null
    var data: DeviceInfo? = null

    fun isSuccess(): Boolean = code == 0

    override fun toString(): String = "DeviceInfoResponse(code=$code, message=$message, data=$data)"
}
