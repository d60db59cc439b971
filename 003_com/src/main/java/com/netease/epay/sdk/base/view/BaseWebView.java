package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.epay.sdk.base.util.CookieUtil;

/** The SDK's web view: scripts and storage on, the SDK named in the user agent. */
public class BaseWebView extends WebView {
    public static final String UA_SUFFIX = " epay163SDK";

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The settings the SDK's pages and their JS bridge need. */
    public void setHyBridConfigs() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String ua = settings.getUserAgentString();
        if (ua == null || !ua.contains(UA_SUFFIX)) {
            settings.setUserAgentString((ua == null ? "" : ua) + UA_SUFFIX);
        }
    }

    /** Loads the page with the user's cookie (name cookieType, value cookie) set first. */
    public void loadUrlWithCookie(String url, String cookieType, String cookie) {
        if (!TextUtils.isEmpty(cookieType) && !TextUtils.isEmpty(cookie)) {
            CookieUtil.setEpayCookie(getContext(), this, cookieType, cookie);
        }
        loadUrl(url);
    }
}
