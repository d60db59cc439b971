/*
 * Loads the URL in model.extra into a WebView with JavaScript on. The chrome client passes the
 * page's bridge calls to this fragment, and most of them go straight on to the flow's callback.
 * When the page asks for the token, it is written back into the page through a JavaScript call.
 */
package com.netease.mobile.link;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/** A web page of the link flow (model.extra: its URL), driven through the JS bridge. */
public final class WebPageFragment extends LinkPage implements JsBridgeListener, WebViewCallback {
    public WebView webView;
    private View progress;

    @Override
    protected int layout() {
        return R.layout.mobile_link__page_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void bind(View root) {
        progress = root.findViewById(R.id.mobile_link__progress);
        webView = root.findViewById(R.id.mobile_link__webview);
        // The bridge runs in the page's script, so JavaScript must be on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The chrome client gets the trusted hosts from SdkConfig, which are only the link
        // server's host when one is set.
        webView.setWebChromeClient(new MpayWebChromeClient(link(), link().getAssets(), this,
                SdkConfig.trustedDomains(), this));
        webView.loadUrl(model.extra);
    }

    @Override
    public void onProgress() {
        // The spinner shows until loading reaches 100 percent, and shows again when a new load
        // starts.
        progress.setVisibility(webView.getProgress() >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClose() {
        model.callback.onClose();
    }

    @Override
    public void onFinish(int bizStatusCode) {
        model.callback.onFinish(bizStatusCode);
    }

    @Override
    public void onMessage(String remark) {
        model.callback.onMessage(remark);
    }

    @Override
    public void onGetSdkToken() {
        LinkAccount account = account();
        // With no account, an empty token is sent rather than null.
        String token = account == null ? "" : account.token;
        // JSONObject.quote escapes the token into a quoted JavaScript string, so quotes or
        // backslashes in it cannot break the call.
        webView.evaluateJavascript("NMOJSBridgeCommon.prototype.setSdkToken(" + JSONObject.quote(token) + ");", null);
    }
}
