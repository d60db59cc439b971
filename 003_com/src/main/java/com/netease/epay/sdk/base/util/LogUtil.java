/*
 * Thin wrappers over android.util.Log that write every message under the one tag.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

/** The SDK's log, tag "epaysdk". */
public class LogUtil {
    public static final String TAG = "epaysdk";

    public static void v(String msg) {
        // String.valueOf logs a null message as the text null instead of passing null to Log.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        // The tag argument is not a Log tag: it is prefixed to the message, as in "tag: msg".
        Log.d(TAG, tag + ": " + msg);
    }

    public static void d(Throwable t, String msg) {
        Log.d(TAG, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
