/*
 * Thin wrappers over android.util.Log at four levels. String.valueOf turns a null message into the
 * text "null" before it reaches Log.
 */
package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Logging of the unisdk base and its channels.
 */
public class UniSdkUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
