package com.ss.android.dypay.webview

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The object the cashier H5 sees as DyPayJsBridge. The page ends the payment by handing over its
 * outcome as JSON {"code":n,"msg":"..."}: the page closes with it as its result (extras code, msg).
 * A message that is not JSON is answered to the page with code 2.
 */
class JsBridge(private val activity: Activity, private val host: H5Host) {

    @JavascriptInterface
    fun sendMessageToNative(message: String) {
        val json = try {
            JSONObject(message)
        } catch (e: Exception) {
            host.sendMessageToJs(JSONObject().put("code", 2).put("msg", "bad message").toString())
            return
        }
        activity.runOnUiThread {
            val data = Intent()
            data.putExtra("code", json.optInt("code", 2))
            data.putExtra("msg", json.optString("msg"))
            activity.setResult(Activity.RESULT_OK, data)
            activity.finish()
        }
    }
}
