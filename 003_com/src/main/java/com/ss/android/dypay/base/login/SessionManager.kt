package com.ss.android.dypay.base.login

import android.app.Activity
import android.util.Log

/**
 * Pay sessions per merchant and app. Stand-in: the password-free sign-in is done by the cashier's
 * server, a billing service that is not rebuilt here. login therefore opens no session: the
 * callback gets null and getSession has none, so the cashier runs with its defaults (login_opt 1, a 1000 ms silent interval).
 */
class SessionManager private constructor() {
    fun login(
        activity: Activity,
        request: LoginRequest,
        silent: Boolean,
        callback: ((TradeSession?) -> Unit)?
    ) {
        Log.d(TAG, "login ${request.merchantId}/${request.appid} silent=$silent: no pay sign-in server")
        callback?.invoke(getSession(request.merchantId, request.appid))
    }

    fun getSession(merchantId: String, appid: String): TradeSession? {
        return null
    }

    companion object {
        private const val TAG = "DyPaySession"
        val instance = SessionManager()
    }
}
