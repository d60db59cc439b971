package com.netease.mobile.link;

/** Events of a link web page's window. */
public interface WebViewCallback {
    void onProgress();

    void onClose();
}
