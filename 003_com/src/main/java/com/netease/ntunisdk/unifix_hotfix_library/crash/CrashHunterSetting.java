package com.netease.ntunisdk.unifix_hotfix_library.crash;

import com.netease.androidcrashhandler.NTCrashHunterKit;

/**
 * Binds the hot fix's versions to the crash reports (called by the loader by reflection).
 */
public final class CrashHunterSetting {

    private CrashHunterSetting() {
    }

    public static void setOnCrashHunter(String key, String value) {
        NTCrashHunterKit.sharedKit().safelyBindCondition(key, value);
    }
}
