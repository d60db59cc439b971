/*
 * Hosts a JavaScript-enabled web view on the URL from the intent and relays messages between the
 * page and the channels. notifyNative wraps a page request as an ngwebview_notify_native call to
 * SdkMgr. callbackToWeb passes the given JSON to NGWebViewCallback in the page of the latest
 * created activity, on that activity's UI thread. The static current field links these static
 * callbacks to a live view.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base's web view (NGWebViewOpenURL). The page calls native code with
 * NGWebView.notifyNative(callbackId, reqDataJson); the channels get it as ngwebview_notify_native,
 * and their answers (NGWebViewCallbackToWeb) reach the page's NGWebViewCallback(json). Closing
 * the view tells the channels with reqData {"methodId":"closeWebView"}.
 */
public class NGWebViewActivity extends Activity {
    static final String EXTRA_URL = "URLString";
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
     * newer view opened before an older one closes stays the target.
     */
    private static NGWebViewActivity current;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes the activity itself as NGWebView, so the page can call its @JavascriptInterface
        // methods.
        webView.addJavascriptInterface(this, "NGWebView");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        setContentView(webView);
    }

    @JavascriptInterface
    public void notifyNative(String callbackId, String reqData) throws JSONException {
        // Malformed reqData throws JSONException before any channel is told.
        notifyChannels(callbackId, new JSONObject(reqData));
    }

    static void callbackToWeb(final String json) {
        final NGWebViewActivity activity = current;
        if (activity == null) {
            UniSdkUtils.w("UniSDK NGWebView", "no web view for " + json);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.webView.evaluateJavascript("NGWebViewCallback(" + json + ")", null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        try {
            // The null callbackId is left out of the message, because putOpt skips null values.
            notifyChannels(null, new JSONObject().put("methodId", "closeWebView"));
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK NGWebView", e.getMessage());
        }
        super.onDestroy();
    }

    private static void notifyChannels(String callbackId, JSONObject reqData) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("methodId", "ngwebview_notify_native");
        obj.putOpt("callback_id", callbackId);
        obj.put("reqData", reqData);
        SdkMgr.getInst().ntExtendFunc(obj.toString());
    }
}
