/*
 * Static helpers for the Douyin link module. They check by reflection which optional libraries are
 * present and classify the login channel from SdkMgr. Client logs are routed to MCount when it is
 * present, and DoulinkSDK OAuth calls run only when that SDK is on the classpath. Two values are
 * cached lazily: the APK attribution string and the osdk_pkg_type read from the config.json asset.
 * addCommonBodyParams fills the fields shared by every request body from SdkMgr properties.
 */
package com.netease.ntunisdk.netease_douyinlink;

import static com.netease.ntunisdk.netease_douyinlink.Consts.*;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.doulink.DoulinkSDK;
import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinLinkUtils {
    private final static String TAG = "DouyinLinkUtils: ";

    /**
     * Lazy cache where empty means not yet fetched. If GBCommonSDK returns empty, every call
     * queries it again.
     */
    private static String apkAttributionEx = "";
    /**
     * Null until getOsdkPkgType first reads a context. After that the result, including a fallback
     * 0, is kept for the life of the process.
     */
    private static Integer mOsdkPkgType;

    public static String getPackageName() {
        Context ctx = SdkDouyinLink.getInst().getCtx();
        return getPackageName(ctx);
    }

    /**
     * Returns "" when ctx is null or getPackageName throws, so callers never get null.
     */
    public static String getPackageName(Context ctx) {
        if (ctx == null) return "";
        try {
            return ctx.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMCountInstalled() {
        return isClassInstalled("com.netease.mcount.ClientLogAgent");
    }

    public static boolean isNeteaseDepsInstalled() {
        return isClassInstalled("com.netease.mpay.bridge.douyin.DouYinProxy");
    }

    public static boolean isDouyinCloudDepsInstalled() {
        return isClassInstalled("com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService");
    }

    /**
     * Class.forName also initializes the class. Any Throwable, including linkage errors, is
     * printed and reported as not installed.
     */
    public static boolean isClassInstalled(String clsName) {
        try {
            Class.forName(clsName);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    public static boolean is3rdLoginChannel() {
        return is3rdLoginChannel(SdkMgr.getInst().getChannel());
    }

    /**
     * An empty or null channel is not third-party, so isNeteaseChannel is true for it. For
     * example, "netease" gives false, "external_netease" gives false, and any other non-empty name
     * gives true.
     */
    public static boolean is3rdLoginChannel(String channel) {
        return !TextUtils.isEmpty(channel) && !"netease".equals(channel) && !"external_netease".equals(channel);
    }

    public static boolean isNeteaseDouYinLogin() {
        UniSdkUtils.d(TAG, SdkMgr.getInst().getChannel() + " " + SdkMgr.getInst().getAuthTypeName());
        return isNeteaseChannel() && "douyin".equals(SdkMgr.getInst().getAuthTypeName());
    }

    /**
     * Reads line by line in the default charset and appends "\n" after every line, so "a" gives
     * "a\n". On IOException the text read so far is returned. The stream is closed in all cases.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Without MCount the event goes to SdkDouyinLink with a null context; the ctx argument is used
     * only on the MCount path.
     */
    public static void saveClientLog(Context ctx, String eventName) {
        if (isMCountInstalled()) {
            ClientLogAgent.getInst().saveClientLog(ctx, eventName);
        } else {
            SdkDouyinLink.getInst().saveClientLog(null, eventName);
        }
    }

    /**
     * Returns whether MCount received the segmentation. When it returns false, nothing is logged
     * here.
     */
    public static boolean saveClientLog(Context ctx, Map<String, Object> segmentation) {
        if (isMCountInstalled()) {
            ClientLogAgent.getInst().saveClientLog(ctx, segmentation);
            return true;
        } else {
            return false;
        }
    }

    /**
     * putOpt leaves out "key" when action is null. A JSONException is only logged, so a partial
     * object can come back.
     */
    public static JSONObject buildRawInfo(String action, Map<String, Object> segmentations) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("key", action);
            jsonObject.put("segmentation", new JSONObject(segmentations));
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "buildRawInfo exception: " + e.getMessage());
        }
        return jsonObject;
    }

    public static String getApkAttributionEx() {
        if (TextUtils.isEmpty(apkAttributionEx)) {
            apkAttributionEx = GBCommonSDK.getApkAttributionEx();
        }
        return apkAttributionEx;
    }

    public static boolean isSupportDoulinkAuth() {
        return isClassInstalled("com.bytedance.ttgame.tob.doulink.DoulinkSDK");
    }

    /**
     * When DoulinkSDK is absent the callback is never invoked. When showOAuthAlert returns false
     * the callback gets (false, "").
     */
    public static void showOAuthAlert(Context ctx, String url, DoulinkSDK.OAuthCallback callback) {
        if (!isSupportDoulinkAuth()) {
            UniSdkUtils.d(TAG, "showOAuthAlert: not enable");
            return;
        }

        UniSdkUtils.d(TAG, "showOAuthAlert: url=" + url);
        if (DoulinkSDK.showOAuthAlert(ctx, url, callback)) {
            UniSdkUtils.d(TAG, "showOAuthAlert: success");
        } else {
            UniSdkUtils.d(TAG, "showOAuthAlert: fail");
            callback.onResult(false, "");
        }
    }

    public static void handleOAuthResult(Context ctx, boolean isSuccess) {
        if (!isSupportDoulinkAuth()) {
            UniSdkUtils.d(TAG, "handleOAuthResult: not enable");
            return;
        }

        UniSdkUtils.d(TAG, "handleOAuthResult: isSuccess=" + isSuccess);
        DoulinkSDK.handleOAuthResult(ctx, isSuccess);
    }

    /**
     * Returns the cached value when set. If the context is null, it returns 0 without caching, so
     * a later call retries. A missing asset, invalid JSON or missing key gives 0, and that 0 is
     * cached.
     */
    public static int getOsdkPkgType() {
        if (mOsdkPkgType != null) {
            return mOsdkPkgType;
        }

        int osdkPkgType = 0;
        try {
            Context ctx = SdkDouyinLink.getInst().getCtx();
            if (ctx == null) {
                return 0;
            }
            InputStream is = ctx.getAssets().open("config.json");
            String jsonStr = convertStreamToString(is);
            JSONObject root = new JSONObject(jsonStr);
            osdkPkgType = root.optInt(OSDK_PKG_TYPE, 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The assignment caches the value and returns it in one step.
        return mOsdkPkgType = osdkPkgType;
    }

    /**
     * Returns "" when no login JSON exists. optString also gives "" when chl_sdk_json is absent.
     */
    public static String getChlVerifyStr() {
        String verifyStr;
        JSONObject jsonObject = getUniSDKLoginJson();
        if (jsonObject == null) {
            verifyStr = "";
        } else {
            verifyStr = jsonObject.optString("chl_sdk_json");
        }
        return verifyStr;
    }

    /**
     * Decodes the UNISDK_LOGIN_JSON property from Base64 in the default charset. It returns null
     * for an empty property, empty decoded text, or any decode or parse failure.
     */
    public static JSONObject getUniSDKLoginJson() {
        String base64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            String jsonString = new String(Base64.decode(base64, Base64.DEFAULT), Charset.defaultCharset());
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "getUniSDKLoginJson exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Throws JSONException from put, leaving requestJson partly filled. The gas_env key is present
     * only in a test GAS environment.
     */
    public static void addCommonBodyParams(JSONObject requestJson) throws JSONException {
        requestJson.put(GAME_ID, SdkMgr.getInst().getPropStr("JF_GAMEID"));
        requestJson.put(LOGIN_CHANNEL, SdkMgr.getInst().getChannel());
        requestJson.put(APP_CHANNEL, SdkMgr.getInst().getAppChannel());
        requestJson.put(PLATFORM, PLATFORM_AD);
        requestJson.put(UDID, SdkMgr.getInst().getUdid());
        requestJson.put(PACKAGE_NAME, getPackageName());
        getAccessToken();
        // An absent chl_sdk_json gives "", which encodes to an empty string.
        requestJson.put(CHL_VERIFY_STR, Base64.encodeToString(getChlVerifyStr().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        if (isGasEnvTest()) {
            requestJson.put(GAS_ENV, "test");
        }
    }

    /**
     * Reads UNISDK_JF_ACCESS_TOKEN with the WEB_UNISDK_JF_ACCESS_TOKEN value passed as the second
     * argument. If the result is empty, it falls back to UNISDK_JF_GAS_TOKEN.
     */
    private static String getAccessToken() {
        String accessToken = SdkMgr.getInst().getPropStr("WEB_UNISDK_JF_ACCESS_TOKEN");
        accessToken = SdkMgr.getInst().getPropStr("UNISDK_JF_ACCESS_TOKEN", accessToken);
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS_TOKEN");
        }
        return accessToken;
    }

    /**
     * A plain substring test: an empty GAS3 URL gives false, and any URL containing "test"
     * anywhere gives true.
     */
    private static boolean isGasEnvTest() {
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        if (TextUtils.isEmpty(gas3Url)) {
            UniSdkUtils.d(TAG, "isGasEnvTest: gas3Url empty, skip check.");
            return false;
        } else {
            return gas3Url.contains("test");
        }
    }
}
