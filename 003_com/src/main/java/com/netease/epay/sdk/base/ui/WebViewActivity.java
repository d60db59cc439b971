/*
 * Shows a url in a BaseWebView under a title bar. Callers go through launch, or start for
 * subclasses, which pack the url and the cookie and title flags into the intent;
 * onCreateSdkActivity reads them back and loads the page, with the session cookie when asked and
 * available. Back walks the web history before closing.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base0.R;

/** A web page of the SDK (help, agreement, account pages) under a title bar. */
public class WebViewActivity extends SdkActivity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_WITH_COOKIE = "withCookie";
    static final String EXTRA_SHOW_TITLE = "showTitle";
    protected BaseWebView webView;

    public static void launch(Context context, String url) {
        // No cookie, title bar shown.
        launch(context, url, false, true);
    }

    /** withCookie: the page gets the session's cookie; showTitle: the title bar shows. */
    public static void launch(Context context, String url, boolean withCookie, boolean showTitle) {
        start(context, WebViewActivity.class, url, withCookie, showTitle);
    }

    static void start(Context context, Class<?> cls, String url, boolean withCookie, boolean showTitle) {
        // A null context or empty url starts nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_WITH_COOKIE, withCookie);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        if (!(context instanceof Activity)) {
            // Starting from a non-activity context, such as the application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean checkBasicDataLost() {
        // Overridden to false, so the page opens even when no business runs.
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_webview);
        ActivityTitleBar titleBar = findViewById(R.id.atb);
        titleBar.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        titleBar.setCloseListener(v -> finish());
        webView = findViewById(R.id.webview);
        webView.setHyBridConfigs();
        String url = getIntent().getStringExtra(EXTRA_URL);
        CustomerDataBus bus = BaseData.getBus();
        // Falls back to a plain load when the flag is off, no bus exists or it has no credentials.
        if (getIntent().getBooleanExtra(EXTRA_WITH_COOKIE, false) && bus != null && bus.userCredentials != null) {
            webView.loadUrlWithCookie(url, bus.userCredentials.cookieType, bus.userCredentials.cookie);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: after following two links, back returns twice within the page and the third
        // back closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
