package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

/**
 * The launch crash records as JSON text for the game ("" when there is none).
 */
public final class CrashInfoUtil {

    private CrashInfoUtil() {
    }

    public static String getSoCrashInfo(Context ctx) {
        LaunchCrashInfo.SoInfo info = LaunchCrashInfo.readSoInfo(ctx);
        return info == null ? "" : info.json.toString();
    }

    public static String getApkCrashInfo(Context ctx) {
        LaunchCrashInfo.ApkInfo info = LaunchCrashInfo.readApkInfo(ctx);
        return info == null ? "" : info.json.toString();
    }
}
