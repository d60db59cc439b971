/*
 * Public entry point that forwards to AlertManager. showOAuthAlert opens the alert; after the
 * callback reports the user's choice, the caller calls handleOAuthResult to close it.
 */
package com.bytedance.ttgame.tob.doulink

import android.content.Context

object DoulinkSDK {
    @JvmStatic
    @JvmOverloads
    fun showOAuthAlert(
        context: Context,
        url: String,
        callback: OAuthCallback,
        closeOnClick: Boolean = true
    ): Boolean {
        return AlertManager.showAlert(context, url, callback, closeOnClick)
    }

    @JvmStatic
    fun handleOAuthResult(context: Context, isSuccess: Boolean) {
        AlertManager.finishAlert(context, isSuccess)
    }

    interface OAuthCallback {
        fun onResult(isAgree: Boolean, extraJson: String)
    }
}
