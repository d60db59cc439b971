/*
 * Shows a payment web page in a WebView and links it to native code through a JavaScript bridge.
 * onCreate reads the url extra and lets its query parameters hide the title bar, make the status
 * bar transparent and turn off the exit transition. It then appends SDK, device, payment and
 * status-bar-height parameters and loads the page with a spinning indicator visible. An empty or
 * absent url finishes the activity at once with code 2. Native messages reach the page through
 * sendMessageToJs, back presses walk the web history first, and onDestroy stops the spinner and
 * tears the WebView down.
 */
package com.ss.android.dypay.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import com.netease.ntunisdk.netease_douyinpay.R
import com.ss.android.dypay.base.SdkInfo
import com.ss.android.dypay.utils.ActivityUtils
import com.ss.android.dypay.utils.DyPayConfig
import com.ss.android.dypay.webview.DyJsWebView
import com.ss.android.dypay.webview.H5Host
import com.ss.android.dypay.webview.JsBridge

class DyPayH5Activity : BaseActivity(), H5Host {

    companion object

    private var jsWebView: DyJsWebView? = null

    private var titleBar: View? = null
    private var backView: View? = null
    private var loadingView: View? = null
    private var loadingIcon: View? = null
    private var loadingAnimator: ObjectAnimator? = null

    /**
     * Set from the disable_animation query parameter. Only "1" makes finish skip the transition,
     * and the default is "0".
     */
    private var disableAnimation = "0"

    override fun getLayoutId(): Int {
        return R.layout.dypay_activity_h5_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        jsWebView = findViewById(R.id.dy_pay_webview)
        titleBar = findViewById(R.id.dy_pay_webview_title_bar)
        backView = findViewById(R.id.dy_pay_back_view)
        loadingView = findViewById(R.id.dy_pay_loading_view)
        loadingIcon = findViewById(R.id.dy_pay_iv_loading)
        backView?.setOnClickListener(BackClickListener(this))
        loadingIcon?.let {
            // Spins the icon from 0 to 360 degrees every 1000 ms at constant speed, repeating
            // until onDestroy cancels it.
            loadingAnimator = ObjectAnimator.ofFloat(it, "rotation", 0f, 360f).apply {
                duration = 1000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
        }

        jsWebView?.setBackgroundColor(Color.parseColor("#ffffff"))
        jsWebView?.webView?.setBackgroundColor(Color.parseColor("#ffffff"))
        jsWebView?.let {
            val jsBridge = JsBridge(this, this)
            // The page reaches the bridge under the name DyPayJsBridge, the same name
            // sendMessageToJs uses to call back into the page.
            it.webView.addJavascriptInterface(jsBridge, "DyPayJsBridge")
        }
        jsWebView?.setWebViewClient(H5WebViewClient(this))

        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) {
            val parsedUrl = Uri.parse(url)
            // Any exception while reading these parameters is swallowed, and the page still loads
            // with whatever settings were applied before it.
            try {
                val hideTitleBar = parsedUrl.getQueryParameter("hide_title_bar")
                if (hideTitleBar == "1") {
                    titleBar?.visibility = View.GONE
                }

                val transStatusBar = parsedUrl.getQueryParameter("trans_status_bar")
                // 状态栏沉浸
                if (transStatusBar == "1") {
                    // The root stops fitting system windows only when the title bar is also
                    // hidden, letting the page draw under the transparent status bar.
                    if (hideTitleBar == "1") {
                        rootLayout?.fitsSystemWindows = false
                    }
                    val isStatusBarTintSupported = ActivityUtils.supportsStatusBarTint()
                    if (isStatusBarTintSupported) {
                        window?.let {
                            if (Build.VERSION.SDK_INT >= 21) {
                                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                it.statusBarColor = Color.TRANSPARENT
                                val decorView = it.decorView
                                val flagsStatus = decorView.systemUiVisibility
                                val visibilityFlags = if (ActivityUtils.supportsStatusBarTint()) {
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                } else if (Build.VERSION.SDK_INT >= 16) {
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                } else {
                                    0
                                }
                                decorView.systemUiVisibility = flagsStatus or visibilityFlags

                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= 16) {
                        ActivityUtils.setSystemUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    }

                    // Runs in both the tint-supported path and the fallback path whenever
                    // trans_status_bar is "1".
                    ActivityUtils.setStatusBarTint(this, rootLayout, true, false)
                }

                val disableAnim = parsedUrl.getQueryParameter("disable_animation")
                disableAnimation = disableAnim ?: "0"

            } catch (ignored: Exception) {

            }

            val paymentsInfo = intent.getStringExtra("payInfo")
            // The raw url is parsed again, so these parameters are added to its existing query.
            val builder = Uri.parse(url).buildUpon()
            builder.appendQueryParameter("sdk_version", "1.0.7.4")
            builder.appendQueryParameter("outer_did", SdkInfo.deviceInfo.deviceId)
            builder.appendQueryParameter("out_pay_info_param", paymentsInfo)
            val statusBarHeight = ActivityUtils.getStatusBarHeight(this)
            val density = resources.displayMetrics.density.toDouble()
            // Converts pixels to density-independent units and truncates the result. Example: 72
            // px at density 3.0 gives "24".
            builder.appendQueryParameter("status_bar_height",
                    (1f * statusBarHeight / density).toInt().toString())
            jsWebView?.loadUrl(builder.toString())
            loadingView?.visibility = View.VISIBLE
            loadingAnimator?.start()
        } else {
            // Without a url the caller still gets RESULT_OK, with code 2 in the extras to report
            // the failure.
            val intent = Intent()
            intent.putExtra("code", 2)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingView?.visibility = View.GONE
        loadingAnimator?.cancel()

        // The WebView is detached from its parent before it is stopped, stripped of JavaScript and
        // history, and destroyed.
        jsWebView?.let {
            val webView = it.webView
            val parent = webView.parent
            if (parent != null) {
                val webContainer = parent as ViewGroup
                webContainer.removeView(webView)
            }
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
    }


    override fun onPause() {
        super.onPause()
        // Forwards the pause to the WebView so the page's processing pauses with the activity.
        // onResume resumes it the same way.
        jsWebView?.webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        jsWebView?.webView?.onResume()
    }

    override fun sendMessageToJs(message: String) {
        // WebView calls must run on the main thread, and callers such as bridge methods may run on
        // another thread.
        runOnUiThread {
            // Builds a call to the page's getMessageFromNative with the message as a single-quoted
            // string argument.
            val js = String.format("javascript:DyPayJsBridge.getMessageFromNative('%s')", message)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript is used from KitKat on, with its result ignored; older
                // versions load the javascript: URL instead.
                jsWebView?.webView?.evaluateJavascript(js) {}
            } else {
                jsWebView?.loadUrl(js)
            }
        }
    }

    override fun finish() {
        super.finish()
        if (disableAnimation != "1") {
            val animIds = intArrayOf(R.anim.dy_pay_activity_add_in_animation,
                    R.anim.dy_pay_activity_remove_out_animation)
            // The configured overrides are used only when both keys are present, and then they
            // replace both default animations together.
            DyPayConfig.config?.let {
                if (it.containsKey("dy_pay_sdk_activity_add_in_animation_key")
                        && it.containsKey("dy_pay_sdk_activity_remove_out_animation_key")) it
                else null
            }?.also {
                animIds[0] = it["dy_pay_sdk_activity_add_in_animation_key"]!!
                animIds[1] = it["dy_pay_sdk_activity_remove_out_animation_key"]!!
            }
            overridePendingTransition(animIds[0], animIds[1])
        } else {
            // With disable_animation set to "1", no transition is applied.
            ActivityUtils.finishWithoutAnimation(this)
        }

    }

    override fun onBackPressed() {
        val webView = jsWebView?.webView
        // Back first steps through the page's history and leaves the activity only when there is
        // nothing to go back to.
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.dypay_color_trans)
    }
}
