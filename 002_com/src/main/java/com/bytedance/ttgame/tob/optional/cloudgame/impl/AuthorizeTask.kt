/*
 * Holds the arguments of one cloudAuthorize request as a no-argument function, so
 * CloudGameServiceImpl can hand it to its init latch while pre-started. Invoking it passes the
 * same scope, callback, clientKey and extraInfo unchanged to CloudGameAuth.cloudAuthorize.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback

import jaldalix.optional.cloudgame.CloudGameAuth

import org.json.JSONObject

class AuthorizeTask(
    private val scope: String,
    callback: CloudGameCallback<CloudGameAuthResponse>,
    private val clientKey: String?,
    private val extraInfo: JSONObject?
) : () -> Unit {

    private val callback: CloudGameCallback<CloudGameAuthResponse>

    init {
        this.callback = callback
    }

    override fun invoke() {
        CloudGameAuth.cloudAuthorize(scope, callback, clientKey, extraInfo)
    }
}
