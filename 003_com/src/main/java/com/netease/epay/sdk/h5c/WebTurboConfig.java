package com.netease.epay.sdk.h5c;

/** What the web accelerator (AbsWebTurbo.init) turns on: all of it, unless turned off. */
public class WebTurboConfig {
    /** One web view is made ahead, so the first H5C page need not wait for it. */
    public boolean enableWebViewPrepare = true;
    /** The H5 hosts are resolved ahead. */
    public boolean enableDnsPrefetch = true;
    /** The web engine is loaded ahead, while the main thread is idle. */
    public boolean enableWebResourcePreload = true;
    /** Pages are served from the signed offline packages. */
    public boolean enableOfflinePkg = true;
}
