package com.netease.epay.sdk.h5c;

import android.webkit.WebResourceResponse;

import androidx.fragment.app.FragmentActivity;

/** The web accelerator of the H5 pages (BaseData.h5cWebTurbo). */
public abstract class AbsWebTurbo {
    /** Sets up the offline packages, when the SDK session starts. */
    public abstract void initOfflinePkg(FragmentActivity context);

    /** The offline package's copy of a page resource, or null to load it from the network. */
    public abstract WebResourceResponse interceptRequest(String pkgName, String resourcePath);

    /** Frees what the accelerator holds. */
    public abstract void destroy();
}
