package com.netease.mpay.widget;

import android.os.SystemClock;

import com.netease.mpay.Logger;

/**
 * Login statistics: how long a login took and how it ended, as log lines.
 */
public final class LoginStats {
    private static long start;

    private LoginStats() {
    }

    public static void markStart() {
        start = SystemClock.elapsedRealtime();
    }

    /** result 0 success, 1 failure. */
    public static void report(int result, int code) {
        Logger.log("login stats " + result + " " + code + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void reportAutoLogin(int result) {
        Logger.log("auto login stats " + result);
    }
}
