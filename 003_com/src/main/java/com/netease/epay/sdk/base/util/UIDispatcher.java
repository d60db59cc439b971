package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/** Runs work on the main thread after a delay. */
public class UIDispatcher {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The fragment is the caller's page; the work runs whether or not it is still added. */
    public static void runOnUiThread(Fragment fragment, Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
