package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;

import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * Keeps one web view made ahead for the next H5C page (when prepare turned it on); a page takes it
 * and, while preparing is on, the next one is made once the main thread is idle.
 */
public class H5CWebViewCacheHolder {
    private static final H5CWebViewCacheHolder INSTANCE = new H5CWebViewCacheHolder();
    private Context appContext;
    private boolean enable;
    private H5cWebView cached;

    public static H5CWebViewCacheHolder getInstance() {
        return INSTANCE;
    }

    /** Starts (or, with enable false, stops) making a web view ahead; one made before is dropped. */
    public void prepare(Context context, boolean enable) {
        destroy();
        this.appContext = context.getApplicationContext();
        this.enable = enable;
        if (enable) {
            prepareNext();
        }
    }

    private void prepareNext() {
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            if (enable && cached == null) {
                cached = new H5cWebView(new MutableContextWrapper(appContext));
            }
            return false;
        });
    }

    /** The web view made ahead, now in the page's context; a new one when there is none. */
    public H5cWebView obtain(Context context) {
        H5cWebView webView = cached;
        cached = null;
        if (webView == null) {
            return new H5cWebView(new MutableContextWrapper(context));
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        prepareNext();
        return webView;
    }

    public void destroy() {
        enable = false;
        if (cached != null) {
            cached.destroy();
            cached = null;
        }
    }
}
