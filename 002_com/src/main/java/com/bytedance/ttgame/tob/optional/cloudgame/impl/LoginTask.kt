/*
 * Wraps one login callback as a no-argument function for the service's init latch; invoking it
 * calls AccountService.login with that callback.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback

import jaldalix.optional.cloudgame.AccountService

class LoginTask(callback: CloudGameLoginCallback) : () -> Unit {

    private val callback: CloudGameLoginCallback

    init {
        this.callback = callback
    }

    override fun invoke() {
        AccountService.login(callback)
    }
}
