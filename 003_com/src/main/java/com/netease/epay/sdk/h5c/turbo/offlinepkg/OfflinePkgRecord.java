/*
 * Time and result entries go through one synchronized record method into an insertion-ordered map
 * and the verbose log, keyed per step or per package step, until clear empties the map. The hedge
 * factor is stored apart, as a string in shared preferences.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records of the offline packages' set-up: the times of each step (elapsed ms) and the results,
 * in memory, and the init hedge factor in the SDK's settings: set while init runs, so that an init
 * that never ended (the app crashed in it) keeps it from running again.
 */
public class OfflinePkgRecord {
    private static final String KEY_INIT_HEDGE_FACTOR = "epaysdk_offline_pkg_init_hedge";
    /**
     * Insertion order keeps entries in the order the steps ran; a repeated key overwrites its
     * value but keeps its first position.
     */
    private static final Map<String, Object> records = new LinkedHashMap<>();

    public static long getOfflinePkgInitHedgeFactor(Context context) {
        // An unset key reads as 0, and a stored value that is not a number also gives 0, so both
        // cases mean no factor.
        String value = SharedPreferencesUtil.readString(context, KEY_INIT_HEDGE_FACTOR, "0");
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void recordOfflinePkgInitHedgeFactor(Context context, int factor) {
        // The int is written as its decimal string, which getOfflinePkgInitHedgeFactor parses back
        // as a long.
        SharedPreferencesUtil.writeString(context, KEY_INIT_HEDGE_FACTOR, String.valueOf(factor));
    }

    private static synchronized void record(String key, Object value) {
        records.put(key, value);
        LogUtil.v("offline pkg " + key + ": " + value);
    }

    public static void recordInitTime(long time) {
        record("init", time);
    }

    public static void recordCheckUpdateStartTime(long time) {
        record("checkUpdateStart", time);
    }

    public static void recordCheckUpdateEndTime(long time) {
        record("checkUpdateEnd", time);
    }

    public static void recordCompareStartTime(long time) {
        record("compareStart", time);
    }

    public static void recordCompareEndTime(long time) {
        record("compareEnd", time);
    }

    /**
     * Package keys are the package name plus a step suffix; for example, package "a" gives
     * "a.downloadStart", so the steps of different packages don't collide.
     */
    public static void recordDownloadStartTime(String pkg, long time) {
        record(pkg + ".downloadStart", time);
    }

    public static void recordDownloadEndTime(String pkg, long time) {
        record(pkg + ".downloadEnd", time);
    }

    public static void recordDownloadPkgType(String pkg, boolean isPatch) {
        // Stored as the text patch or full rather than as the boolean.
        record(pkg + ".type", isPatch ? "patch" : "full");
    }

    public static void recordInstallStartTime(String pkg, long time) {
        record(pkg + ".installStart", time);
    }

    public static void recordInstallEndTime(String pkg, long time) {
        record(pkg + ".installEnd", time);
    }

    public static void recordVerifyStartTime(String pkg, long time) {
        record(pkg + ".verifyStart", time);
    }

    public static void recordVerifyEndTime(String pkg, long time) {
        record(pkg + ".verifyEnd", time);
    }

    public static void recordVerifyResult(String pkg, boolean passed) {
        record(pkg + ".verify", passed);
    }

    public static synchronized void clear() {
        records.clear();
    }
}
