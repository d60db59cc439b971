/*
 * Wraps one GP-token-before-login callback as a no-argument function for the service's init latch;
 * invoking it calls AccountService.loginByGameAccountGPTokenBefore with that callback.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback

import jaldalix.optional.cloudgame.AccountService

class GPTokenBeforeLoginTask(callback: CloudGameGetGPTokenCallback) : () -> Unit {

    private val callback: CloudGameGetGPTokenCallback

    init {
        this.callback = callback
    }

    override fun invoke() {
        AccountService.loginByGameAccountGPTokenBefore(callback)
    }
}
