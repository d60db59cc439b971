package com.netease.epay.sdk.h5c.view;

import android.content.Context;

import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.h5c.util.ActivityResultCallbackHandler;

/** The web view of the H5C pages; a page's bridge call that starts an activity waits here for its result. */
public class H5cWebView extends BaseWebView {
    private ActivityResultCallbackHandler pageResultCallback;

    public H5cWebView(Context context) {
        super(context);
    }

    public ActivityResultCallbackHandler getPageResultCallback() {
        return pageResultCallback;
    }

    public void setPageResultCallback(ActivityResultCallbackHandler callback) {
        this.pageResultCallback = callback;
    }
}
