/*
 * Writes and expires cookies in the WebView cookie store under the origin of the SDK's base URL,
 * so pages loaded from that origin send them. Each change is flushed to storage at once.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.SdkConfig;

import java.util.List;

/** The epay cookies of the web pages, on the server's domain. */
public class CookieUtil {

    private static String domainUrl() {
        Uri base = Uri.parse(SdkConfig.getBaseUrl());
        return base.getScheme() + "://" + base.getEncodedAuthority();
    }

    public static void setEpayCookie(Context context, WebView webView, String name, String value) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        if (webView != null) {
            // Third-party cookies can only be enabled per WebView, so this is skipped when no view
            // is given; the context argument is not used.
            manager.setAcceptThirdPartyCookies(webView, true);
        }
        manager.setCookie(domainUrl(), name + "=" + value);
        manager.flush();
    }

    /** Expires the named cookies a former session left. */
    public static void clearPreviousEpayCookie(List<String> names) {
        if (names == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (String name : names) {
            // An empty value with Max-Age=0 makes the store drop the cookie rather than keep an
            // empty one.
            manager.setCookie(domainUrl(), name + "=; Max-Age=0");
        }
        manager.flush();
    }
}
