/*
 * Reads values from one private SharedPreferences file, miniapk_sp, opened lazily from the SDK's
 * application context after AppContextResolver maps it. Each getter returns a fixed default (null,
 * 0.0f or an empty string) when the preferences cannot be opened or the key is missing. getToken
 * also parses a stored JSON user record.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.AppContextResolver;

import org.json.JSONObject;

public class SPUtils {

    /**
     * Cached after the first successful open; while the resolved context is null it stays null and
     * the open is retried on each call.
     */
    private static SharedPreferences miniApkSp;
    private static final String MiniApk_SP_NAME = "miniapk_sp";
    private static final String SP_KEY_OCEAN_CHANNEL = "ocean_channel";
    private static final String SP_KEY_CUSTOM_CHANNEL = "custom_channel";
    private static final String SP_KEY_DEVICE_INFO = "device_info";
    private static final String SP_KEY_MINI_APK_DID = "mini_apk_did";
    private static final String SP_KEY_DEVICE_SCORE = "device_score";
    private static final String SP_KEY_DOWNLOAD_STATUS = "download_status";
    private static final String SP_KEY_USER_INFO = "user_info";

    private static SharedPreferences getMiniApkSP() {
        if (miniApkSp == null) {
            // The SDK context is wrapped and passed through AppContextResolver.resolve; only a
            // non-null result opens the file.
            Context app = (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(ByteCloudGameSdk.inst().getAppContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame");
            Context context = (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(AppContextResolver.resolve(app), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame");
            if (context != null) {
                miniApkSp = context.getSharedPreferences(MiniApk_SP_NAME, Context.MODE_PRIVATE);
            }
        }
        return miniApkSp;
    }

    public static String getOceanChannel() {
        if (getMiniApkSP() != null) {
            return getMiniApkSP().getString(SP_KEY_OCEAN_CHANNEL, null);
        }
        return null;
    }

    public static String getCustomChannel() {
        if (getMiniApkSP() != null) {
            return getMiniApkSP().getString(SP_KEY_CUSTOM_CHANNEL, null);
        }
        return null;
    }

    public static String getDeviceInfo() {
        if (getMiniApkSP() != null) {
            return getMiniApkSP().getString(SP_KEY_DEVICE_INFO, null);
        }
        return null;
    }

    public static String getMiniApkDid() {
        if (getMiniApkSP() != null) {
            return getMiniApkSP().getString(SP_KEY_MINI_APK_DID, null);
        }
        return null;
    }

    public static float getDeviceScore() {
        if (getMiniApkSP() != null) {
            return getMiniApkSP().getFloat(SP_KEY_DEVICE_SCORE, 0.0f);
        }
        return 0.0f;
    }

    /**
     * Unlike the other string getters, this one defaults to an empty string rather than null.
     */
    public static String getDownloadStatus() {
        if (getMiniApkSP() != null) {
            return getMiniApkSP().getString(SP_KEY_DOWNLOAD_STATUS, "");
        }
        return "";
    }

    /**
     * The user_info default is an empty string, which JSONObject rejects. So a missing record,
     * malformed JSON or a record without a token key all return null.
     */
    public static String getToken() {
        if (getMiniApkSP() == null) {
            return null;
        }
        String userInfo = getMiniApkSP().getString(SP_KEY_USER_INFO, "");
        try {
            JSONObject userInfoJson = new JSONObject(userInfo);
            String token = userInfoJson.getString("token");
            return token;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
