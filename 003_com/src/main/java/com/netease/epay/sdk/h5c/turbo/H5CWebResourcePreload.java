/*
 * start queues one idle handler on the main looper, and destroy removes it if it has not run yet.
 * The handler clears its own field and returns false, so it runs once and the queue drops it.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.webkit.WebSettings;

import com.netease.epay.sdk.base.util.LogUtil;

/** Loads the web engine (its code and default settings) ahead, once the main thread is idle. */
public class H5CWebResourcePreload {
    private MessageQueue.IdleHandler idleHandler;

    public void start(Context context) {
        final Context app = context.getApplicationContext();
        idleHandler = () -> {
            try {
                // Asking for the default user agent makes the engine load; the returned value is
                // discarded.
                WebSettings.getDefaultUserAgent(app);
            } catch (RuntimeException e) {
                LogUtil.d(e, "web preload");
            }
            idleHandler = null;
            return false;
        };
        Looper.getMainLooper().getQueue().addIdleHandler(idleHandler);
    }

    public void destroy() {
        if (idleHandler != null) {
            Looper.getMainLooper().getQueue().removeIdleHandler(idleHandler);
            idleHandler = null;
        }
    }
}
