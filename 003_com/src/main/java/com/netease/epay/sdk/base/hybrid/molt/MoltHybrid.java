package com.netease.epay.sdk.base.hybrid.molt;

import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;

/** The bridge of the H5C pages, which may also be put in at once, before the page asks for it. */
public class MoltHybrid extends Hybrid {

    public void injectLocalBridge(WebView view) {
        initJSBridge(view, -1);
    }
}
