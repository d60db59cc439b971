/*
 * Speeds up web pages: init prepares cached WebViews and, according to the config flags, starts
 * DNS prefetch and web resource preloading. It also records whether offline packages are wanted.
 * init must run before initOfflinePkg, because only then does initOfflinePkg create an
 * OfflinePkgManager. interceptRequest forwards to that manager, and destroy releases every helper.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.webkit.WebResourceResponse;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;
import com.netease.epay.sdk.h5c.turbo.offlinepkg.OfflinePkgManager;

/**
 * h5c web 加速器
 * 主要通过预加载 WebView、预加载 DNS、预加载网页资源以及离线包来加速网页的打开
 */
public class H5CWebTurbo extends AbsWebTurbo {

    private H5CDnsPrefetch dnsPrefetch;
    private H5CWebResourcePreload webResourcePreload;

    private OfflinePkgManager offlinePkgManager;
    /**
     * Written only by init and read by initOfflinePkg; it stays false when init gets a null
     * config.
     */
    private boolean enableOfflinePkg;

    public H5CWebTurbo() {
        dnsPrefetch = new H5CDnsPrefetch();
        webResourcePreload = new H5CWebResourcePreload();
    }

    @Override
    public void init(Context context, WebTurboConfig config) {
        // A null context is a hard error, whereas a null config silently skips all preparation.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (config == null) {
            return;
        }

        // 预加载 web view
        H5CWebViewCacheHolder.getInstance().prepare(context, config.enableWebViewPrepare);

        // 预加载 dns
        if (config.enableDnsPrefetch) {
            // These null checks matter after destroy, which nulls both helpers, so a later init on
            // the same instance starts neither prefetch nor preload.
            if (dnsPrefetch != null) {
                dnsPrefetch.start();
            }
        }

        // 预加载 web 资源
        if (config.enableWebResourcePreload) {
            if (webResourcePreload != null) {
                webResourcePreload.start(context);
            }
        }

        // 记录是否启用离线包
        enableOfflinePkg = config.enableOfflinePkg;
    }

    @Override
    public void initOfflinePkg(FragmentActivity context) {
        if (!enableOfflinePkg) {
            return;
        }

        // Each call replaces the field with a fresh manager and runs its init with the given
        // activity.
        offlinePkgManager = new OfflinePkgManager();
        offlinePkgManager.init(context);
    }

    /**
     * 框架销毁时，注销相关资源
     */
    @Override
    public void destroy() {
        H5CWebViewCacheHolder.getInstance().destroy();
        dnsPrefetch = null;
        if (webResourcePreload != null) {
            webResourcePreload.destroy();
            webResourcePreload = null;
        }

        if (offlinePkgManager != null) {
            offlinePkgManager.destroy();
            offlinePkgManager = null;
        }
    }

    @Override
    public WebResourceResponse interceptRequest(String pkgName, String resourcePath) {
        // Null while offline packages are disabled, before initOfflinePkg has run or after
        // destroy; in those cases no offline response is given.
        if (offlinePkgManager != null) {
            return offlinePkgManager.interceptRequest(pkgName, resourcePath);
        }
        return null;
    }
}
