/*
 * Parses the two launch crash record files in the app's private uf_data folder into typed holders.
 * Each read returns null when its file is missing or is not JSON. Otherwise it fills the fields
 * with optInt, optLong, optString and optBoolean, and keeps the whole object in json so callers
 * can pass the record on unchanged.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

/**
 * The records of launch crashes that the loader blamed on a patch: uf_data/apk_lc.info (the
 * patch's config with reported, survive_time, launch_crash_time) and uf_data/so_lc.info
 * (SoCrashRecorder).
 */
public final class LaunchCrashInfo {

    /**
     * Holder of the apk crash record: versionCode and versionName are the old APK's, and
     * unifixVersionCode is the new APK's.
     */
    public static final class ApkInfo {
        public boolean reported;
        public int versionCode;
        public String versionName;
        public int unifixVersionCode;
        public long launchCrashTime;
        public JSONObject json;
    }

    public static final class SoInfo {
        public boolean reported;
        public long baseSoVersionCode;
        public long soVersionCode;
        public long apkVersionCode;
        public String apkVersionName;
        public String crashReason;
        public String crashDetail;
        public long launchCrashTime;
        public JSONObject json;
    }

    private LaunchCrashInfo() {
    }

    /**
     * Context.getDir creates uf_data if it is missing, so the returned path's folder exists even
     * when the file does not.
     */
    static File file(Context ctx, String name) {
        return new File(ctx.getDir("uf_data", Context.MODE_PRIVATE), name);
    }

    /** The apk crash record, or null. versionCode/Name are the base APK's. */
    public static ApkInfo readApkInfo(Context ctx) {
        JSONObject json = FileUtil2.readJson(file(ctx, "apk_lc.info"));
        if (json == null) {
            return null;
        }
        ApkInfo info = new ApkInfo();
        info.json = json;
        // Missing keys fall back to the opt defaults false, 0 or "", so a record without reported
        // reads as not reported.
        info.reported = json.optBoolean("reported");
        info.versionCode = json.optInt("old_apk_version_code");
        info.versionName = json.optString("old_apk_version_name");
        // new_apk_version_code is stored as unifixVersionCode. A record with old 100 and new 105
        // gives versionCode 100 and unifixVersionCode 105.
        info.unifixVersionCode = json.optInt("new_apk_version_code");
        info.launchCrashTime = json.optLong("launch_crash_time");
        return info;
    }

    /** The so crash record, or null. */
    public static SoInfo readSoInfo(Context ctx) {
        JSONObject json = FileUtil2.readJson(file(ctx, "so_lc.info"));
        if (json == null) {
            return null;
        }
        SoInfo info = new SoInfo();
        info.json = json;
        info.reported = json.optBoolean("reported");
        // The so record's version codes are read as long, unlike the apk record's int codes.
        info.baseSoVersionCode = json.optLong("base_so_version_code");
        info.soVersionCode = json.optLong("so_version_code");
        info.apkVersionCode = json.optLong("apk_version_code");
        info.apkVersionName = json.optString("apk_version_name");
        info.crashReason = json.optString("crash_reason");
        info.crashDetail = json.optString("crash_detail");
        info.launchCrashTime = json.optLong("launch_crash_time");
        return info;
    }
}
