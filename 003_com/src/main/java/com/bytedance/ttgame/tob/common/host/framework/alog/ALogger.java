/*
 * Static log helpers that write to Android's Log with every tag prefixed "gsdk-", so tag "Net"
 * logs as "gsdk-Net"; a null message is printed as "null".
 */
package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

/**
 * The host's log: every part of the framework and the plug-ins log through it.
 */
public final class ALogger {
    private static final String PREFIX = "gsdk-";

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ALogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
