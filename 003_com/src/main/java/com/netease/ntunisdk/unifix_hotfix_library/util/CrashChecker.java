package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import java.io.File;

/**
 * Whether short launches may be left off the patch's account: they may when the last of them
 * began before the patch was made (its new APK, or its so fix), so the patch never ran in them.
 */
public final class CrashChecker {

    private CrashChecker() {
    }

    public static boolean isCheckPassed(Context ctx) {
        long lastLaunch = LaunchCrashTracker.getLaunchCrashTime(ctx);
        String dir = ConfigUtil.getUnifixDir(ctx);
        String config = ConfigUtil.readFile(dir + File.separator + "unifixApkConfig.info");
        long patchTime = new File(ConfigUtil.getApkDir(dir, ConfigUtil.getStringValue("new_apk_md5", config, "")),
                ConfigUtil.getStringValue("new_apk_name", config, "")).lastModified();
        patchTime = Math.max(patchTime, UniFixPrefs.getSoFixInfoFile(ctx).lastModified());
        LogUtil.i("CrashChecker", "last launch " + lastLaunch + ", patch made " + patchTime);
        return lastLaunch < patchTime;
    }
}
