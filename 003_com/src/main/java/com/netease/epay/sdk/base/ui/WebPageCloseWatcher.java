package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the SDK's web page (WebViewActivity) that opens after watch(): when the user leaves it
 * (the page is destroyed), the watch ends and onClosed runs, as a bank's page closes in online
 * banking.
 */
public class WebPageCloseWatcher implements Application.ActivityLifecycleCallbacks {
    private final Runnable onClosed;
    private Application listened;
    private Activity page;

    public WebPageCloseWatcher(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public void watch(Context context) {
        stop();
        listened = (Application) context.getApplicationContext();
        listened.registerActivityLifecycleCallbacks(this);
    }

    public void stop() {
        if (listened != null) {
            listened.unregisterActivityLifecycleCallbacks(this);
            listened = null;
        }
        page = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (page == null && activity instanceof WebViewActivity) {
            page = activity;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == page) {
            stop();
            onClosed.run();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
