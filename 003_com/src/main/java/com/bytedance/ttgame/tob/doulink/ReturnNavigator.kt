package com.bytedance.ttgame.tob.doulink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/**
 * Takes the user back to the app that asked for consent, through the request's return_url.
 */
object ReturnNavigator {
    private const val TAG = "DoulinkSDKManager"

    fun openReturnUrl(context: Context, url: String) {
        if (url.isEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "open return url fail, no app handles $url")
        }
    }
}
