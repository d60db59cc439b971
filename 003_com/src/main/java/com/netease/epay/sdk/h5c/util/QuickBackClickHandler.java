package com.netease.epay.sdk.h5c.util;

import android.webkit.WebView;

/**
 * Back on an H5C page: goes back in the page's history. A second back before the page has gone
 * back (no history update since: a page that hangs or pushes itself again) is not taken, so the
 * user can leave the page.
 */
public class QuickBackClickHandler {
    private final WebView webView;
    private boolean backPending;

    public QuickBackClickHandler(WebView webView) {
        this.webView = webView;
    }

    /** True when the page went back; false when the page itself is to be left. */
    public boolean handleBack() {
        if (backPending || webView == null || !webView.canGoBack()) {
            return false;
        }
        backPending = true;
        webView.goBack();
        return true;
    }

    /** The page's history changed: the last back has been taken. */
    public void reset() {
        backPending = false;
    }
}
