/*
 * Wraps one getEncryptDeviceInfo callback as a no-argument function so the service can defer it
 * through its init latch; invoking it calls CloudGameDeviceInfo.getDeviceInfo.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback

import jaldalix.optional.cloudgame.CloudGameDeviceInfo

class EncryptDeviceInfoTask(callback: CloudGameCallback<String>) : () -> Unit {

    private val callback: CloudGameCallback<String>

    init {
        this.callback = callback
    }

    override fun invoke() {
        CloudGameDeviceInfo.getDeviceInfo(callback)
    }
}
