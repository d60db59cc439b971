/*
 * Sends the hotfix loader's log lines to Android's Log, each tag prefixed with "UniFixLoader/";
 * only d depends on isDebug, while info, warning and error lines always print.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.util.Log;

/**
 * Logging of the hotfix loader; debug lines print only while isDebug is set.
 */
public final class LogUtil {
    public static boolean isDebug = false;

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null", so Log never receives a
            // null string.
            Log.d("UniFixLoader/" + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i("UniFixLoader/" + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w("UniFixLoader/" + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e("UniFixLoader/" + tag, String.valueOf(msg));
    }
}
