/*
 * Builds a JSON status report about the app, the device, hotfix state and install channel, and
 * posts it to a given URL, with extra reports at launch. getRequestJson collects each value from
 * app metadata, device info, config content and the ShareFunc property store, writes most values
 * back into that store, fills a PostRequestModel and flattens it by reflection. doSendPostRequest
 * posts that JSON. For launch reports it skips content already sent within REPORT_CD, records each
 * success, then sends so-update, running-so and launch-crash reports, each in its own try block.
 * sendPostRequest moves non-launch sends off the main thread.
 */
package com.netease.ntunisdk.unifix.model;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.ZipCommentReader;
import com.netease.ntunisdk.unifix.cps.SigningBlockChannelReader;
import com.netease.ntunisdk.unifix.cps.SigningBlockSizeReader;
import com.netease.ntunisdk.unifix.cps.ZipEndRecord;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.HttpUtils;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.SoFixStatus;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.InstallIdUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.LaunchCrashInfo;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileWriteUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostRequestHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed helper.
     */
    private static volatile PostRequestHelper instance;

    private volatile boolean fullFixReportedFlag = true;

    private static final String TAG = "PostRequestHelper";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000; identical launch reports are not
     * re-sent within this window.
     */
    public static final long REPORT_CD = 24 * 60 * 60 * 1000L;
    /**
     * Serves both as the file name for the last launch report and as the key set to true in
     * launch-crash info once that info has been sent.
     */
    public static final String REPORTED = "reported";
    public static final String REPORTED_CONTENT = "reported_content";
    public static final String REPORTED_TIME = "reported_time";

    private PostRequestHelper() {

    }

    /**
     * Only the first caller that finds instance null inside the lock creates it; later calls
     * return the same object without locking.
     */
    public static PostRequestHelper getInstance() {
        if(instance == null) {
            synchronized (PostRequestHelper.class) {
                if (instance == null) {
                    instance = new PostRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the reported file exists, was written less than REPORT_CD ago, and
     * its stored content equals the current JSON after the fields that vary between calls are
     * blanked. Any failure, such as a missing file, missing key or malformed JSON, yields false,
     * so the report is sent again.
     */
    private boolean hasReported(Context ctx, String json) {
        boolean ret = false;
        try {
            String path = UniFixUtils.getDir(ctx);
            File reported = new File(path, REPORTED);
            JSONObject jo;
            jo = FileUtil2.readJson(reported);
            if(jo==null) {
                return ret;
            }
            // getLong throws when the key is absent; the catch below then turns that into false.
            long time = jo.getLong(REPORTED_TIME);
            long cd = System.currentTimeMillis() - time;
            // Example: a record written 25 hours ago gives cd = 90,000,000 > 86,400,000, so it is
            // treated as not reported.
            if(cd > REPORT_CD) {
                return ret;
            }
            JSONObject baseJo = jo.getJSONObject(REPORTED_CONTENT);
            JSONObject currentJo = new JSONObject(json);
            // These five fields change on every call, so they are blanked the same way
            // recordReport blanks them before saving; both lists must stay in step or no report
            // would ever match.
            currentJo.put("language", "");
            currentJo.put("net_type", "");
            currentJo.put("ip", "");

            currentJo.put("transid", "");
            currentJo.put("unix_milli", 0);

            // The check compares serialized text, so any difference in a value or in key order
            // counts as a new report.
            String baseJoStr = baseJo.toString();
            String currentJoStr = currentJo.toString();

            if(currentJoStr.equals(baseJoStr)) {
                ret = true;
            }
        } catch (Exception e) {
            if(UniFixLog.isDebug) {
                e.printStackTrace();
            }
            UniFixLog.error(TAG, "hasReported -> e: " + e);
        }
        return ret;
    }

    /**
     * Reads each field declared directly on the model's runtime class, static ones included. It
     * keeps non-empty strings, Integers other than -2, and non-null JSONArray, Boolean and Long
     * values, under the field's own name. Null fields fail every instanceof test and are left out,
     * as are fields of any other type.
     */
    private JSONObject model2Json(PostRequestModel model) {
        JSONObject jsonObject = new JSONObject();

        Class<? extends PostRequestModel> aClass = model.getClass();

        Field[] declaredFields = aClass.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            Field declaredField = declaredFields[i];
            // Needed to read private fields; without it get throws IllegalAccessException and
            // every field would be dropped.
            declaredField.setAccessible(true);

            try {
                if (declaredField.get(model) instanceof String) {
                    String currentStr = (String) declaredField.get(model);
                    if (!TextUtils.isEmpty(currentStr)) {
                        jsonObject.put(declaredField.getName(), declaredField.get(model));
                    }
                } else if (declaredField.get(model) instanceof Integer) {
                    int current = (int) declaredField.get(model);
                    // -2 is the only integer left out; -1 values, such as the default
                    // patch_result_code or updateFilterCode, are still sent.
                    if (current != -2) {
                        jsonObject.put(declaredField.getName(), current);
                    }
                } else if (declaredField.get(model) instanceof JSONArray) {
                    if(declaredField.get(model)!=null) {
                        jsonObject.put(declaredField.getName(), declaredField.get(model));
                    }
                } else if (declaredField.get(model) instanceof Boolean) {
                    if(declaredField.get(model)!=null) {
                        jsonObject.put(declaredField.getName(), declaredField.get(model));
                    }
                } else if (declaredField.get(model) instanceof Long) {
                    if(declaredField.get(model)!=null) {
                        jsonObject.put(declaredField.getName(), declaredField.get(model));
                    }
                }
            } catch (Exception e) {
                // A failure on one field drops only that field; the others are still added.
                UniFixLog.error(TAG, "model2Json Exception : " + e);
            }
        }

        return jsonObject;
    }

    /**
     * Saves the time and the blanked content of a launch report, but only when the server answered
     * with a non-empty body other than "-1" whose "code" is 200. hasReported later uses this file
     * to suppress identical reports.
     */
    private void recordReport(String response, Context ctx, String json) {
        try {
            if(!TextUtils.isEmpty(response)&&!"-1".equals(response)) {
                JSONObject responseJo = new JSONObject(response);
                // optInt returns 0 when "code" is missing, so such responses are not recorded.
                int statusCode = responseJo.optInt("code");
                if(statusCode != 200) {
                    return;
                }
                String path = UniFixUtils.getDir(ctx);
                File report = new File(path, REPORTED);
                JSONObject reportJo = new JSONObject();
                // hasReported measures the REPORT_CD window from this timestamp.
                reportJo.put(REPORTED_TIME, System.currentTimeMillis());
                JSONObject contentJo = new JSONObject(json);

                contentJo.put("language", "");
                contentJo.put("net_type", "");
                contentJo.put("ip", "");

                contentJo.put("transid", "");
                contentJo.put("unix_milli", 0);

                reportJo.put(REPORTED_CONTENT, contentJo);

                FileUtil2.writeJson(report, reportJo);
            }
        } catch (Exception e) {
            if(UniFixLog.isDebug) {
                e.printStackTrace();
            }
            UniFixLog.error(TAG, "recordReport -> e: " + e);
        }
    }

    /**
     * Makes blocking network calls, so callers must not run it on the main thread; sendPostRequest
     * takes care of that for its own calls. With launchReport false it posts the JSON once and
     * ignores the answer. With it true it posts the main report unless already sent, then the
     * so-update result, the running so version, and any unreported apk and so launch crashes.
     */
    public void doSendPostRequest(Context ctx, String url, int unifixStatus, int unifixVersionCode, boolean launchReport) {
        try{
            UniFixLog.debug(TAG, "doSendPostRequest launchReport: " + launchReport);
            UniFixLog.debug(TAG, "doSendPostRequest thread name: "+Thread.currentThread().getName());
            // An empty or null URL sends nothing and reads no config.
            if ("".equals(url) || TextUtils.isEmpty(url)) {
                return;
            }
            // launchReport is passed as the only vararg; getRequestJson uses it to decide whether
            // overlay and is_unifix come from server config.
            String jsonStr = getRequestJson(ctx, ConfigUtils.readConfig(ctx), unifixStatus, unifixVersionCode, -1, launchReport);
            if(launchReport) {
                // 上报stack报错，不影响主体流程
                try {
                    boolean reported = hasReported(ctx, jsonStr);
                    UniFixLog.info(TAG, "hasReported: " + reported);
                    if (!reported) {
                        recordReport(HttpUtils.post(url, jsonStr), ctx, jsonStr);
                    }
                } catch (Exception e) {
                    if(UniFixLog.isDebug) {
                        e.printStackTrace();
                    }
                    UniFixLog.error(TAG, "doSendPostRequest -> e: " + e);
                }
                // 上报 so 更新结果
                try {
                    // The class is looked up through the context's class loader without running
                    // its static initializer, and its static fields are read by reflection, so
                    // get(null) is used. If the class or a field is missing, the exception is
                    // logged and this step is skipped.
                    Class shareClass = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, ctx.getClassLoader());

                    Field flag = ShareReflectUtil.findField(shareClass, "soUpdateFlag");
                    Field soVersionCodeOld = ShareReflectUtil.findField(shareClass, "soVersionCodeOld");
                    Field soVersionCode = ShareReflectUtil.findField(shareClass, "soVersionCode");

                    // Casting to primitives unboxes, so a null field value throws here and is
                    // caught below.
                    boolean updateFlag = (boolean)flag.get(null);
                    int versionCodeBase = (int)soVersionCodeOld.get(null);
                    int versionCodeNew = (int)soVersionCode.get(null);
                    UniFixLog.debug(TAG, "flag: "+updateFlag+" soFixSuccessFlagFlag: "+SoFixStatus.soFixSuccessFlag);
                    if(flag.get(null) != null && (boolean)flag.get(null)) {
                        if(SoFixStatus.soFixSuccessFlag) {
                            // The flag is cleared before reporting, so the status-3 report goes
                            // out once per process, even if reporting then fails.
                            SoFixStatus.soFixSuccessFlag = false;
                            SoFixStatus.reportSoFixStatus(ctx, 3, versionCodeBase, versionCodeNew, -1,-1);
                        }
                    }
                } catch (Exception e) {
                    if(UniFixLog.isDebug) {
                        e.printStackTrace();
                    }
                    UniFixLog.error(TAG, "doSendPostRequest -> e: " + e);
                }
                // 上报当前运行的 so 版本号
                try {
                    // Starts from the stored version_code, and the value from so info replaces it
                    // when present; a non-Integer value throws ClassCastException, which is
                    // caught. It is sent with status 0 as both base and new version.
                    int versionCode = ShareFunc.getPropInt("version_code", 0);
                    Object versionCodeObj = SoFixStatus.getSoInfoValue(ctx, "so_version_code");
                    if(versionCodeObj!=null) {
                        versionCode = (int)versionCodeObj;
                    }
                    UniFixLog.debug(TAG, "current running soVersionCode: " + versionCode);
                    SoFixStatus.reportSoFixStatus(ctx, 0, versionCode, versionCode, -1, -1);
                } catch (Exception e) {
                    if (UniFixLog.isDebug) {
                        e.printStackTrace();
                    }
                    UniFixLog.error(TAG, "doSendPostRequest -> e: " + e);
                }

                // 单独上报 apk 启动崩溃信息
                try {
                    // Reuses the main report JSON but replaces status and version fields with the
                    // saved apk build values and status 8. It is posted to the same URL.
                    LaunchCrashInfo.ApkInfo apkBuildInfo = LaunchCrashInfo.readApkInfo(ctx);
                    if (apkBuildInfo != null && !apkBuildInfo.reported) {
                        JSONObject jo = new JSONObject(jsonStr);
                        jo.put("unifix_status", 8);
                        jo.put("base_version_code", apkBuildInfo.versionCode);
                        jo.put("base_version_name", apkBuildInfo.versionName);
                        jo.put("version_code", apkBuildInfo.versionCode);
                        jo.put("version_name", apkBuildInfo.versionName);
                        jo.put("unifix_version_code", apkBuildInfo.unifixVersionCode);
                        jo.put("unix_milli", System.currentTimeMillis());
                        jo.put("is_unifix", 1);
                        jo.put("is_unifix_overlay", 0);
                        jo.put("launch_crash_time", apkBuildInfo.launchCrashTime);

                        // Only a 200 "code" marks the info as reported; on any other result it
                        // stays unreported and is tried again at the next launch report.
                        String response = HttpUtils.post(url, jo.toString());
                        if(!TextUtils.isEmpty(response)&&!"-1".equals(response)) {
                            JSONObject responseJo = new JSONObject(response);
                            int statusCode = responseJo.optInt("code");
                            if(statusCode == 200) {
                                JSONObject ret = apkBuildInfo.json;
                                try {
                                    ret.put(PostRequestHelper.REPORTED, true);

                                    // Rewrites apk_lc.info in the private uf_data directory (mode
                                    // 0 is MODE_PRIVATE) with reported set to true, so it is not
                                    // sent again; if this write fails, it will be re-sent.
                                    LogUtil.d("LaunchCrashInfo", "writeApkLaunchCrashInfoWithReported -> writeString: " + FileWriteUtil.writeString(new File(ctx.getDir("uf_data", 0), "apk_lc.info").getAbsolutePath(), ret.toString()));
                                } catch (Exception e) {
                                    if (LogUtil.isDebug) {
                                        e.printStackTrace();
                                    }
                                    LogUtil.e("LaunchCrashInfo", "writeApkLaunchCrashInfoWithReported -> e: " + e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (UniFixLog.isDebug) {
                        e.printStackTrace();
                    }
                    UniFixLog.error(TAG, "doSendPostRequest -> e: " + e);
                }

                // 单独上报 so 启动崩溃信息
                try {
                    // Builds a separate so status JSON with status 7 from the saved crash info.
                    // The long version codes are narrowed to int.
                    LaunchCrashInfo.SoInfo soBuildInfo = LaunchCrashInfo.readSoInfo(ctx);
                    if (soBuildInfo != null && !soBuildInfo.reported) {
                        JSONObject jo = SoFixStatus.buildSoFixStatusJson(
                                ctx,
                                7,
                                (int) soBuildInfo.baseSoVersionCode,
                                (int) soBuildInfo.soVersionCode,
                                (int) soBuildInfo.apkVersionCode,
                                soBuildInfo.apkVersionName,
                                -1,
                                -1,
                                soBuildInfo.crashReason,
                                soBuildInfo.crashDetail,
                                soBuildInfo.launchCrashTime);

                        // Posts to the report URL from SoFixStatus rather than to url.
                        String response = HttpUtils.post(SoFixStatus.getReportUrl(ctx), jo.toString());
                        if(!TextUtils.isEmpty(response)&&!"-1".equals(response)) {
                            JSONObject responseJo = new JSONObject(response);
                            int statusCode = responseJo.optInt("code");
                            if(statusCode == 200) {
                                JSONObject soRet = soBuildInfo.json;
                                try {
                                    soRet.put(PostRequestHelper.REPORTED, true);

                                    // Same marking as for apk crashes, but written to so_lc.info.
                                    LogUtil.d("LaunchCrashInfo", "writeSoLaunchCrashInfoWithReported -> writeString: " + FileWriteUtil.writeString(new File(ctx.getDir("uf_data", 0), "so_lc.info").getAbsolutePath(), soRet.toString()));
                                } catch (Exception e) {
                                    if (LogUtil.isDebug) {
                                        e.printStackTrace();
                                    }
                                    LogUtil.e("LaunchCrashInfo", "writeSoLaunchCrashInfoWithReported -> e: " + e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (UniFixLog.isDebug) {
                        e.printStackTrace();
                    }
                    UniFixLog.error(TAG, "doSendPostRequest -> e: " + e);
                }
            } else {
                // Non-launch reports skip deduplication and ignore the response.
                HttpUtils.post(url, jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides the version code to report and stores both it and is_unifix. is_unifix comes from
     * content when content is non-empty, otherwise from the store. When it is 0 or content is
     * empty, the installed app's version code is used. Otherwise the stored version_code is kept,
     * or new_apk_version_code from content when the stored value is 0. Example: is_unifix 1,
     * stored 0, content giving 120 → returns and stores 120; later calls keep 120.
     */
    public int getPresentVersionCode(String content, Context context) {
        int realIsUnifix = ShareFunc.getPropInt("is_unifix", 0);

        if(!TextUtils.isEmpty(content)) {
            realIsUnifix = ConfigUtils.getInt("is_unifix", content, 0);
        }

        ShareFunc.setPropInt("is_unifix", realIsUnifix);

        int versionCode = ShareFunc.getPropInt("version_code", 0);

        if (realIsUnifix == 0 || "".equals(content) || TextUtils.isEmpty(content)) {
            versionCode = UniFixUtils.getAppVersionCode(context);
        } else {
            if (versionCode == 0) {
                versionCode = ConfigUtils.getInt("new_apk_version_code", content, 0);
            }
        }
        ShareFunc.setPropInt("version_code", versionCode);

        return versionCode;
    }

    /**
     * Collects every report field, writing most of them into the ShareFunc store as a side effect,
     * and returns compact JSON. sender is optional; when given, its first element must be a
     * Boolean or the cast fails and is only logged. content is the config text read by
     * ConfigUtils; null or empty falls back to installed app values.
     */
    public String getRequestJson(Context ctx, String content, int unifixStatus, int unifixVersionCode, int updateFilterCode, Object... sender) {
        UniFixLog.debug(TAG, "getRequestJson -> "+Thread.currentThread().getName());
        PostRequestModel postRequestModel = new PostRequestModel();

        ShareFunc.setPropInt("unifix_version_code", unifixVersionCode);
        postRequestModel.setUnifix_version_code(unifixVersionCode);

        String project = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_PROJECT");
        ShareFunc.setPropStr("project", project);
        postRequestModel.setProject(project);

        String appkey = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_APP_KEY");
        ShareFunc.setPropStr("appkey", appkey);
        postRequestModel.setAppkey(appkey);

        String brand = UniFixUtils.getDeviceBrand();
        ShareFunc.setPropStr("brand", brand);
        postRequestModel.setBrand(brand);

        String model = UniFixUtils.getSystemModel();
        ShareFunc.setPropStr("model", model);
        postRequestModel.setModel(model);

        String deviceId = UniFixUtils.getAndroidId(ctx);
        ShareFunc.setPropStr("device_id", deviceId);
        postRequestModel.setDevice_id(deviceId);

        String channelId = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_CHANNEL_ID");
        ShareFunc.setPropStr("channel_id", channelId);
        postRequestModel.setChannel_id(channelId);

        String language = UniFixUtils.getSystemLanguage();
        ShareFunc.setPropStr("language", language);
        postRequestModel.setLanguage(language);

        // net_type is read from the store with default 1 and not written back here.
        postRequestModel.setNet_type(ShareFunc.getPropInt("net_type", 1));

        String appPackageName = UniFixUtils.getAppPackageName(ctx);
        ShareFunc.setPropStr("bundle_identifier", appPackageName);
        postRequestModel.setBundle_identifier(appPackageName);

        String unifixDeviceId = ShareFunc.getPropStr("unifix_device_id", "");

        // Generated once from a hash of device id, package name and debug suffix, then cached, so
        // later reports reuse the same id while the store keeps it.
        if(TextUtils.isEmpty(unifixDeviceId)) {
            unifixDeviceId = UniFixUtils.getHashHex(deviceId + appPackageName + UniFixUtils.getDebugSuffix(ctx));
            ShareFunc.setPropStr("unifix_device_id", unifixDeviceId);
        }

        postRequestModel.setUnifix_device_id(unifixDeviceId);

        String system_level = UniFixUtils.getSystemVersion();
        ShareFunc.setPropStr("system_level", system_level);
        postRequestModel.setSystem_level(system_level);

        // Fixed level string reported for this SDK build.
        String unifix_level = "1.4.6";
        ShareFunc.setPropStr("unifix_level", unifix_level);
        postRequestModel.setUnifix_level(unifix_level);

        // Both default to -1 when unset; model2Json still sends -1.
        postRequestModel.setPatch_result_code(ShareFunc.getPropInt("patch_result_code", -1));
        postRequestModel.setDiff_download_code(ShareFunc.getPropInt("diff_download_code", -1));
        int realIsUnifix = ShareFunc.getPropInt("is_unifix", 0);

        // Same rule as getPresentVersionCode, which is called below and stores the same result
        // again.
        if(!TextUtils.isEmpty(content)) {
            realIsUnifix = ConfigUtils.getInt("is_unifix", content, 0);
        }

        //判断是否为覆盖安装

        String dir = ConfigUtil.getPatchDir(ctx);

        int isUnifixOverlay = 0;

        // Overlay detection: unifixOther.info in the patch directory may hold
        // overlay_install_version_code, where 0 means none. If it equals the installed version
        // code the app counts as an overlay install. Example: stored 105 with installed 105 gives
        // 1; installed 106 gives 0.
        if(new File(dir).exists()) {
            String unifixOtherInfoPath = ConfigUtil.readFile(dir + File.separator + "unifixOther.info");
            if (ConfigUtil.isValid(unifixOtherInfoPath)) {

                int overlayInstallVersionCode = ConfigUtil.getInt("overlay_install_version_code", unifixOtherInfoPath, 0);

                if (overlayInstallVersionCode != 0) {
                    int appVersionCode = ConfigUtil.getAppVersionCode(ctx);
                    UniFixLog.debug(TAG, "tryLoadPatchFilesInternal: overlayInstallVersionCode: " + overlayInstallVersionCode + ", appVersionCode: " + appVersionCode);
                    if(appVersionCode == overlayInstallVersionCode) {
                        isUnifixOverlay = 1;
                    }
                }
            }
        }

        ShareFunc.setPropInt("is_unifix_overlay", isUnifixOverlay);
        postRequestModel.setIsUnifixOverlay(isUnifixOverlay);

        UniFixLog.debug(TAG, "is_unifix_overlay state: " + isUnifixOverlay);



        ShareFunc.setPropInt("is_unifix", realIsUnifix);
        postRequestModel.setIs_unifix(realIsUnifix);

        // Also rewrites is_unifix and version_code in the store.
        int versionCode = getPresentVersionCode(content, ctx);

        ShareFunc.setPropInt("version_code", versionCode);
        postRequestModel.setVersion_code(versionCode);

        String versionName = ShareFunc.getPropStr("version_name", "");

        // Version name follows the same rule as version code, with new_apk_version_name from
        // content used only when nothing is stored.
        if (realIsUnifix == 0 || "".equals(content) || TextUtils.isEmpty(content)) {
            versionName = UniFixUtils.getAppVersionName(ctx);
        } else {
            if ("".equals(versionName)) {
                versionName = ConfigUtils.getString("new_apk_version_name", content, "");
            }
        }
        ShareFunc.setPropStr("version_name", versionName);
        postRequestModel.setVersion_name(versionName);

        // Base version fields always come from the installed app, whatever is_unifix says.
        int baseVersionCode = UniFixUtils.getAppVersionCode(ctx);

        ShareFunc.setPropInt("old_apk_version_code", baseVersionCode);
        ShareFunc.setPropInt("base_version_code", baseVersionCode);
        postRequestModel.setBase_version_code(baseVersionCode);

        String baseVersionName = UniFixUtils.getAppVersionName(ctx);
        ShareFunc.setPropStr("old_apk_version_name", baseVersionName);
        ShareFunc.setPropStr("base_version_name", baseVersionName);
        postRequestModel.setBase_version_name(baseVersionName);

        String serverName = UniFixUtils.getAppMetaDataValue(ctx, "UNIFIX_SERVER_NAME");

        // A stored server name wins over the metadata value; the metadata value is used only when
        // nothing is stored.
        if (!ShareFunc.getPropStr("server_name", serverName).equals(serverName)) {
            serverName = ShareFunc.getPropStr("server_name", serverName);
        }
        ShareFunc.setPropStr("server_name", serverName);
        postRequestModel.setServer_name(serverName);

        String ip = ShareFunc.getPropStr("ip", "");

        // The IP is looked up once and cached; later calls reuse the stored value.
        if ("".equals(ip)) {
            ip = UniFixUtils.getNetIp();
        }

        ShareFunc.setPropStr("ip", ip);
        postRequestModel.setIp(ip);

        postRequestModel.setUpdateFilterCode(updateFilterCode);

        ShareFunc.setPropInt("record_unifix_status", unifixStatus);
        postRequestModel.setUnifix_status(unifixStatus);

        // 判断是否是cps包
        int isCpsGame = 0;

        // Channel extraction runs only for these two channel ids. The APK path comes from
        // unifixApplication.info when present, else from the installed source APK.
        if ("netease".equals(channelId) || "netease_debug".equals(channelId)) {
            try {
                String basePath = "";
                if (ConfigUtils.hasApplicationInfo(ctx)) {
                    String unifixAppInfo = ConfigUtils.readFile(UniFixUtils.getDir(ctx)+ File.separator+"unifixApplication.info");
                    if (!TextUtils.isEmpty(unifixAppInfo)) {
                        basePath = ConfigUtils.getString("base_apk_path", unifixAppInfo, "");
                    }
                }

                if (TextUtils.isEmpty(basePath)) {
                    basePath = UniFixUtils.getSourceApkPath(ctx, ctx.getPackageName());
                }
                UniFixLog.debug(TAG, "getRequestJson oldApkPath : " + basePath);
                File apk = new File(basePath);
                RandomAccessFile rf;

                String channel;

                // The comment length sizes the end-of-central-directory record: its fixed part is
                // 22 bytes, so no comment gives 22 and a 10-character comment gives 32.
                String comment = ZipCommentReader.readComment(apk);

                int commentLength = 0;
                if(comment != null) {
                    commentLength = comment.length();
                }

                rf = new RandomAccessFile(apk, "r");
                try {
                ZipEndRecord zipEndRecord = new ZipEndRecord(rf, 22 + commentLength);
                // 中央目录前 16 字节为签名块魔数时，按 v2 签名块读取渠道
                int start = zipEndRecord.centralDirOffset-16;
                byte[] mark = new byte[16];
                rf.seek(start);
                rf.readFully(mark);
                String markStr = new String(mark, "UTF-8");
                if (markStr.startsWith("APK Sig Block")) {
                    System.out.println("v2");
                    long blockLength;
                    int offset;
                    // The 8-byte block size sits just before the magic, and it does not count the
                    // leading 8-byte size field. Example: central directory at 10,000 and size
                    // 4,088 give a block start of 10,000 − 4,088 − 8 = 5,904.
                    rf.seek(zipEndRecord.centralDirOffset-24);
                    blockLength = SigningBlockSizeReader.readSize(rf);
                    offset = (int) (zipEndRecord.centralDirOffset-blockLength-8L);
                    channel = new SigningBlockChannelReader(rf, offset).readChannel();
                }
                else {
                    System.out.println("v1");
                    channel = ZipCommentReader.readChannel(apk, comment);
                }
                } finally {
                    // Closed in finally so the file is released even when reading the channel
                    // throws.
                    rf.close();
                }
                // Any non-empty channel marks the APK as CPS and caches the channel; otherwise
                // is_cps_apk stays 0.
                if(!TextUtils.isEmpty(channel)) {
                    isCpsGame = 1;
                    ShareFunc.setPropStr("cps_channel", channel);
                }
            } catch (IOException e) {
                e.printStackTrace();
                UniFixLog.error(TAG, "getRequestJson IOException : " + e.getMessage() + " | extract channel failed");
            }
        }

        ShareFunc.setPropInt("is_cps_apk", isCpsGame);
        postRequestModel.setIs_cps_apk(isCpsGame);

        postRequestModel.setBase_apk_abi_list(UniFixUtils.getInstalledApkAbis(ctx));

        // eb is set only when the flag is on; otherwise the model's default is kept.
        if(com.netease.ntunisdk.unifix.util.EbFlag.enabled) {
            postRequestModel.setEb(true);
        }

        // These change on every call, which is why hasReported and recordReport blank them before
        // comparing.
        postRequestModel.setTransid(UniFixUtils.getTransid());
        postRequestModel.setUnix_milli(System.currentTimeMillis());


        postRequestModel.setInstall_id(InstallIdUtil.getInstallId(ctx));
        postRequestModel.setData_id(InstallIdUtil.getDataId(ctx));

        // Only when sender[0] is false, as for non-launch sends. A stored apk download address
        // forces overlay 1 and is_unifix 0. Otherwise server config decides: overlay_installation
        // 1 gives overlay 1 and is_unifix 0, any other value the reverse. Without config the
        // computed values stay. These overrides change only the model, not the store.
        if (sender != null && sender.length > 0) {
            try {
                if(!(boolean) sender[0]) {
                    if(TextUtils.isEmpty(ShareFunc.getPropStr("apk_download_address", ""))) {
                        String configInfoStr = ShareFunc.getPropStr("config_info_str");
                        //服务端配置的覆盖安装
                        if(!TextUtils.isEmpty(configInfoStr)) {
                            JSONObject configInfo = new JSONObject(configInfoStr);
                            int overlayInstallation = configInfo.optInt("overlay_installation");
                            if(overlayInstallation == 1) {
                                postRequestModel.setIsUnifixOverlay(1);
                                postRequestModel.setIs_unifix(0);
                            } else {
                                postRequestModel.setIsUnifixOverlay(0);
                                postRequestModel.setIs_unifix(1);
                            }
                        }
                    } else {
                        //有 apk 下载地址时视为覆盖安装
                        postRequestModel.setIsUnifixOverlay(1);
                        postRequestModel.setIs_unifix(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject jo = model2Json(postRequestModel);

        String jsonStr = jo.toString();
        // The indented form is used only for the debug log; the returned JSON is always compact.
        if(UniFixLog.isDebug) {
            try {
                jsonStr = jo.toString(4);
            } catch (Exception e) {
            }
        }
        UniFixLog.debug(TAG, "getRequestJson json : " + jsonStr);

        return jo.toString();
    }

    /**
     * Always sends a non-launch report. On the main thread it starts a new thread, since Android
     * forbids network calls there, and returns at once; on any other thread it sends synchronously
     * on the caller's thread.
     */
    public void sendPostRequest(final Context ctx, final String url, final int unifixStatus, final int unifixVersionCode) {
        try {
            UniFixLog.debug(TAG, "sendPostRequest");
            if(Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doSendPostRequest(ctx, url, unifixStatus, unifixVersionCode, false);
                    }
                }).start();
                return;
            }


            doSendPostRequest(ctx, url, unifixStatus, unifixVersionCode, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
