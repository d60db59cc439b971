/*
 * Sends every log line under the one TAG, with the caller's tag put in front of the message. ERROR
 * and any level without its own case go to Log.e.
 */
package com.netease.mobile.link;

import android.util.Log;

public final class LogUtil {
    public static final String TAG = "MobileLink";

    public enum Level { VERBOSE, DEBUG, INFO, WARN, ERROR }

    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        log(Level.DEBUG, tag, msg);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void log(Level level, String tag, String msg) {
        // For example, tag "Web" and msg "loaded" become "Web: loaded".
        String text = tag + ": " + msg;
        switch (level) {
            case VERBOSE: Log.v(TAG, text); break;
            case DEBUG: Log.d(TAG, text); break;
            case INFO: Log.i(TAG, text); break;
            case WARN: Log.w(TAG, text); break;
            default: Log.e(TAG, text);
        }
    }
}
