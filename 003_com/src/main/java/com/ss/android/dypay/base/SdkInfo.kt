package com.ss.android.dypay.base

import com.bytedance.miniapplog.MiniAppLog

/**
 * The device id the cashier sends as outer_did: the analytics SDK's, or "" before it has one.
 */
object SdkInfo {
    val deviceInfo = DeviceInfo()

    fun getDeviceId(): String {
        return deviceInfo.deviceId
    }

    class DeviceInfo {
        val deviceId: String
            get() = MiniAppLog.getDeviceId() ?: ""
    }
}
