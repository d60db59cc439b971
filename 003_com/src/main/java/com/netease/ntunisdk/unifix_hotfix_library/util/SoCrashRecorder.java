package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Records a launch crash blamed on the running so fix in uf_data/so_lc.info (LaunchCrashInfo).
 */
public final class SoCrashRecorder {

    private SoCrashRecorder() {
    }

    /** info: the loader's info file (may be null); surviveTimes: the short launches. */
    public static void recordCrash(Context ctx, JSONObject info, int[] surviveTimes) throws Exception {
        JSONObject json = new JSONObject();
        json.put("reported", false);
        json.put("base_so_version_code", UniFixPrefs.soVersionCodeOld);
        json.put("so_version_code", UniFixPrefs.crashSoFixVersionCode);
        json.put("apk_version_code", ConfigUtil.getAppVersionCode(ctx));
        json.put("apk_version_name", ConfigUtil.getAppVersionName(ctx));
        json.put("crash_reason", "launch crash");
        json.put("crash_detail", "survive_time " + Arrays.toString(surviveTimes) + (info == null ? "" : " " + info));
        json.put("launch_crash_time", LaunchCrashTracker.getLaunchCrashTime(ctx));
        FileWriteUtil.writeString(LaunchCrashInfo.file(ctx, "so_lc.info").getAbsolutePath(), json.toString());
    }
}
