/*
 * Wraps one WebView that fills a FrameLayout, so the cashier page can be placed by layout. Scripts
 * and DOM storage are switched on in init, before any page loads, and setWebViewClient and loadUrl
 * pass straight to the inner view.
 */
package com.ss.android.dypay.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

/**
 * The cashier H5's web view, with scripts and DOM storage on.
 */
class DyJsWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val webView: WebView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setWebViewClient(client: WebViewClient) {
        webView.webViewClient = client
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }
}
