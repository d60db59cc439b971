package com.netease.epay.sdk.base.ui;

import android.content.Context;

/** A web page shown as a dialog over the current page. */
public class WebViewDialogActivity extends WebViewActivity {

    public static void startActivity(Context context, String url) {
        start(context, WebViewDialogActivity.class, url, false, true);
    }
}
