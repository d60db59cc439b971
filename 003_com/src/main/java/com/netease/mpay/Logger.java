/*
 * Static helpers that write the SDK's messages to the Android log under the single tag TAG, at
 * debug, info and warning level.
 */
package com.netease.mpay;

import android.util.Log;

/**
 * The account SDK's log, under one tag.
 */
public final class Logger {
    public static final String TAG = "mpay";

    private Logger() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        // String.format uses the default locale, and a format that doesn't fit its arguments
        // throws here instead of logging.
        Log.d(TAG, String.format(format, args));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }
}
