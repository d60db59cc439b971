/*
 * Writes debug-level messages and stack traces under the fixed tag NGPlugin. A null message logs
 * as "null".
 */
package com.netease.ntunisdk.ngplugin.common;

import android.util.Log;

/**
 * Logging of the plug-in framework.
 */
public class PluginLogger {
    private static final String TAG = "NGPlugin";

    public static void detail(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logStackTrace(Throwable t) {
        Log.d(TAG, "stack trace", t);
    }
}
