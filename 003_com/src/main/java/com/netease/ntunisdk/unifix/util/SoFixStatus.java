/*
 * The info file is a JSON object read with FileUtil2 on each lookup. Each write reads the object,
 * sets one key and writes the whole object back, so keys set elsewhere stay. install in
 * DownloadHelper writes the file with so_fix_flag 0, and markFixed flips it to 1; the tolerances
 * go to a separate file in the same folder. Reports are built as JSON from the app's meta-data and
 * posted with HttpUtils, and write and report failures are only logged, never thrown.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix_hotfix_library.util.ConfigUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.UniFixPrefs;

import org.json.JSONObject;

import java.io.File;

/**
 * The so fix's status: its info file (UniFixPrefs.getSoFixInfoFile), the tolerances the player
 * chose (unifixSoOtherConfig.info) and its reports to the so status URL ("so_post_url_path").
 * Status codes: 0 the running so version, 3 a so fix succeeded, 7 a launch crash.
 */
public final class SoFixStatus {
    private static final String TAG = "SoFixStatus";
    /** Set when a so fix was downloaded in this process, until its success is reported. */
    public static volatile boolean soFixSuccessFlag;
    /**
     * volatile so that a change made on one thread is seen by other threads without locking.
     */
    private static volatile boolean fixing;

    private SoFixStatus() {
    }

    /** Set while the patch screen runs. */
    public static void setFixing(boolean isFixing) {
        fixing = isFixing;
    }

    public static boolean isFixing() {
        return fixing;
    }

    public static File getStatusFile(Context ctx) {
        return UniFixPrefs.getSoFixInfoFile(ctx);
    }

    public static Object getValue(Context ctx, String key) {
        JSONObject json = FileUtil2.readJson(getStatusFile(ctx));
        // Gives null when readJson gives no object or the object lacks the key.
        return json == null ? null : json.opt(key);
    }

    public static Object getSoInfoValue(Context ctx, String key) {
        return getValue(ctx, key);
    }

    /** The downloaded so fix is complete: it loads from the next launch. */
    public static void markFixed(Context ctx) {
        write(getStatusFile(ctx), "so_fix_flag", 1);
        soFixSuccessFlag = true;
    }

    public static void saveTolerance(Context ctx, String key, int value) {
        write(new File(UniFixPrefs.getBackupDir(ctx), "unifixSoOtherConfig.info"), key, value);
    }

    static void write(File file, String key, Object value) {
        try {
            JSONObject json = FileUtil2.readJson(file);
            // When readJson gives no object, a fresh one holding only this key is written.
            json = json == null ? new JSONObject() : json;
            json.put(key, value);
            FileUtil2.writeJson(file, json);
        } catch (Exception e) {
            UniFixLog.error(TAG, "write " + key + ": " + e);
        }
    }

    public static String getReportUrl(Context ctx) {
        return ShareFunc.getPropStr("so_post_url_path", "");
    }

    public static void reportSoFixStatus(Context ctx, int status, int baseSoVersionCode, int soVersionCode, int errorCode, int errorType) {
        String url = getReportUrl(ctx);
        // With no so_post_url_path, no report is built or sent.
        if (url.isEmpty()) {
            return;
        }
        try {
            JSONObject json = buildSoFixStatusJson(ctx, status, baseSoVersionCode, soVersionCode,
                    ConfigUtil.getAppVersionCode(ctx), ConfigUtil.getAppVersionName(ctx), errorCode, errorType, null, null, 0L);
            HttpUtils.post(url, json.toString());
        } catch (Exception e) {
            UniFixLog.error(TAG, "reportSoFixStatus: " + e);
        }
    }

    public static JSONObject buildSoFixStatusJson(Context ctx, int status, int baseSoVersionCode, int soVersionCode,
                                                  int apkVersionCode, String apkVersionName, int errorCode, int errorType,
                                                  String crashReason, String crashDetail, long launchCrashTime) throws Exception {
        JSONObject json = new JSONObject();
        json.put("project", UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_PROJECT"));
        json.put("appkey", UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_APP_KEY"));
        json.put("channel_id", UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_CHANNEL_ID"));
        json.put("bundle_identifier", ctx.getPackageName());
        json.put("device_id", UniFixUtils.getAndroidId(ctx));
        json.put("so_fix_status", status);
        json.put("base_so_version_code", baseSoVersionCode);
        json.put("so_version_code", soVersionCode);
        json.put("apk_version_code", apkVersionCode);
        json.put("apk_version_name", apkVersionName);
        json.put("error_code", errorCode);
        json.put("error_type", errorType);
        json.putOpt("crash_reason", crashReason);
        json.putOpt("crash_detail", crashDetail);
        // For example, a launchCrashTime of 0 leaves the key out, so only crash reports carry it.
        if (launchCrashTime > 0) {
            json.put("launch_crash_time", launchCrashTime);
        }
        // Stamped when the report is built, not when the reported event happened.
        json.put("unix_milli", System.currentTimeMillis());
        return json;
    }
}
