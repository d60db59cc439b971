/*
 * Holds one pending authorization request in this object's fields and moves it through three
 * steps. First, showAlert checks the request URL, stores the request and opens the alert screen.
 * Next, onUserChoice records the answer and reports it through the callback. Last, finishAlert
 * closes the screen. A new showAlert replaces any earlier request. The waitingForUser flag keeps
 * the steps in order: finishAlert acts only after a choice, and only once for that choice.
 */
package com.bytedance.ttgame.tob.doulink

import android.content.Context
import android.net.Uri
import android.util.Log
import com.bytedance.ttgame.tob.doulink.impl.ui.DoulinkAlertActivity
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

object AlertManager {
    private const val TAG = "DoulinkSDKManager"
    private const val RETURN_URL_KEY = "return_url"
    private const val SCOPE_LIST_KEY = "scope_list"
    private const val EXTRA_JSON_KEY = "extra_json"

    private val waitingForUser = AtomicBoolean(false)

    private var returnUrl = ""
    private var scopeList = emptyList<String>()
    private var callback: DoulinkSDK.OAuthCallback? = null
    private var extraJson = ""
    private var isAgreed = false
    private var closeOnClick = true

    fun getScopeList(): List<String> {
        return scopeList
    }

    fun isCloseOnClick(): Boolean {
        return closeOnClick
    }

    fun getReturnUrl(): String {
        return returnUrl
    }

    /**
     * Returns false without storing anything in any of these cases: extra_json is missing or
     * blank, its JSON does not parse, return_url or scope_list is empty or absent, or a scope
     * entry is not a string.
     */
    fun showAlert(
        context: Context,
        url: String,
        callback: DoulinkSDK.OAuthCallback,
        closeOnClick: Boolean
    ): Boolean {
        val uri: Uri? = runCatching { Uri.parse(url) }.getOrNull()
        if (uri == null) {
            Log.w(TAG, "show oauth alert fail, url is invalid")
            return false
        }
        val extraJsonString = runCatching {
            uri.getQueryParameter(EXTRA_JSON_KEY)
        }.getOrNull().orEmpty()
        if (extraJsonString.isBlank()) {
            Log.w(TAG, "show oauth alert fail, the value of $EXTRA_JSON_KEY is empty")
            return false
        }

        val extraJson = extraJsonString

        var returnUrl = ""
        val scopeList = mutableListOf<String>()
        // For example, an extra_json of {"return_url":"r","scope_list":["a","b"]} gives returnUrl
        // "r" and two scopes. A parse error is swallowed here, which leaves returnUrl empty, so
        // the check below rejects it.
        runCatching {
            val jsonObject = JSONObject(extraJson)
            returnUrl = jsonObject.optString(RETURN_URL_KEY, "")
            val scopeArray = jsonObject.optJSONArray(SCOPE_LIST_KEY)
            if (scopeArray != null && scopeArray.length() > 0) {
                for (i in 0 until scopeArray.length()) {
                    val scopeValue = scopeArray[i]
                    if (scopeValue is String) {
                        scopeList.add(scopeValue)
                    } else {
                        Log.w(TAG, "show oauth alert fail, the type of value in scope_list is not string")
                        // runCatching is inline, so this return exits showAlert itself with false,
                        // not only the lambda.
                        return false
                    }
                }
            }
        }
        if (returnUrl.isEmpty() || scopeList.isEmpty()) {
            Log.w(TAG, "show oauth alert fail, return_url or scope_list is empty")
            return false
        }
        storeRequest(
            extraJson = extraJson,
            returnUrl = returnUrl,
            scopeList = scopeList,
            callback = callback,
            closeOnClick = closeOnClick
        )
        DoulinkAlertActivity.launch(context)
        return true
    }

    fun finishAlert(context: Context, isSuccess: Boolean) {
        // Succeeds only if onUserChoice ran since the last request or finish. It also clears the
        // flag, so a repeated call is ignored.
        val wait = waitingForUser.compareAndSet(true, false)
        if (wait.not()) {
            Log.w(TAG, "need to wait user to click")
            return
        }
        // After a disagreement the screen is always closed with the return step, whatever
        // isSuccess says; after an agreement, isSuccess decides.
        if (isAgreed) {
            DoulinkAlertActivity.finishAndReturn(context, isSuccess)
        } else {
            DoulinkAlertActivity.finishAndReturn(context, true)
        }
        isAgreed = false
    }

    fun onUserChoice(isAgree: Boolean) {
        isAgreed = isAgree
        // The flag is set before the callback runs, so a callback that calls handleOAuthResult
        // straight away passes the check in finishAlert.
        waitingForUser.set(true)
        callback?.onResult(isAgreed, extraJson)
    }

    fun storeRequest(
        extraJson: String,
        returnUrl: String,
        scopeList: List<String>,
        callback: DoulinkSDK.OAuthCallback,
        closeOnClick: Boolean
    ) {
        this.extraJson = extraJson
        this.returnUrl = returnUrl
        this.scopeList = scopeList
        this.callback = callback
        this.closeOnClick = closeOnClick

        // Clears any answer left from an earlier request, so finishAlert waits for a choice on
        // this one.
        this.isAgreed = false
        waitingForUser.set(false)
    }
}
