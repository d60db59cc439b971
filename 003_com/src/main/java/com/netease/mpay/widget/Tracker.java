/*
 * Singleton that turns login tracking events into log lines through Logger. trackResult is static,
 * while trackClick goes through getInstance. Neither reads its context argument.
 */
package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.Logger;

/**
 * The login pages' tracking: clicks and results, as log lines.
 */
public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public static void trackResult(Context context, String gameId, Integer code, String result) {
        Logger.log("track result " + gameId + " " + code + " " + result);
    }

    public void trackClick(Context context, String key) {
        Logger.log("track click " + key);
    }
}
