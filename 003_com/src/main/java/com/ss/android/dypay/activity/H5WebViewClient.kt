package com.ss.android.dypay.activity

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.ntunisdk.netease_douyinpay.R

/**
 * Hides the page's loading view once the cashier H5 has loaded.
 */
class H5WebViewClient(private val activity: Activity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.findViewById<View>(R.id.dy_pay_loading_view)?.visibility = View.GONE
    }
}
