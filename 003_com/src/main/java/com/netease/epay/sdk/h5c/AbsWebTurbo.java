package com.netease.epay.sdk.h5c;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.FragmentActivity;

/** The web accelerator of the H5 pages (BaseData.h5cWebTurbo). */
public abstract class AbsWebTurbo {
    /** Prepares what the config turns on (web view, DNS, web resources), when the SDK loads. */
    public abstract void init(Context context, WebTurboConfig config);

    /** Sets up the offline packages, when the SDK session starts. */
    public abstract void initOfflinePkg(FragmentActivity context);

    /** The offline package's copy of a page resource, or null to load it from the network. */
    public abstract WebResourceResponse interceptRequest(String pkgName, String resourcePath);

    /** Frees what the accelerator holds. */
    public abstract void destroy();
}
