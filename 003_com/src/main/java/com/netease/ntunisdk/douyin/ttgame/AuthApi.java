/*
 * Obtains a share id for the current game role from an HTTP backend, using one of two routes. When
 * loginBySdk is set, getShareId takes chl_sdk_json from the Base64 UNISDK_LOGIN_JSON property and
 * sends it as jf_sign. Otherwise it uses the open id cached in DouYinCache; if there is none, it
 * first runs the GBCommonSDK aweme authorization to get an auth code and trades that code for an
 * open id at login/code. Every route ends in requestShareId, which posts to shared_id and returns
 * share_id through the Callback. A server code of 1001 re-runs getShareId once, and the instance
 * flag hasRetryRequestAuthCode guards that retry.
 */
package com.netease.ntunisdk.douyin.ttgame;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import org.json.JSONObject;

public class AuthApi {
    private static final String TAG = "SdkDouYinLive";
    /**
     * Default host for both endpoints. Before each request, updateDomain replaces it with
     * DOUYIN_SHARE_ID_URL if that property is non-empty, so a property set after init still takes
     * effect.
     */
    String baseUrl = "https://video-share.api.example";
    private String version = "2.4.4.0(1)"; // 版本号
    private static AuthApi sInstance;
    /**
     * Set once a 1001 reply has caused a re-run, so a second 1001 goes to the caller instead of
     * looping. It lives on the singleton and so spans calls. It is set back to false only by the
     * final reply of the auth-code route and by resetState.
     */
    private boolean hasRetryRequestAuthCode = false;

    /**
     * Creates the shared instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static AuthApi getInstance() {
        if (sInstance == null) {
            synchronized (AuthApi.class) {
                if (sInstance == null) {
                    sInstance = new AuthApi();
                }
            }
        }
        return sInstance;
    }

    private AuthApi() {}

    /**
     * getShareId repeats the cache init itself, so calling this first matters only for refreshing
     * baseUrl early.
     */
    public void init(Activity activity) {
        DouYinCache.getInstance().init(activity);
        // 从sdk配置信息中获取抖音分享id的域名
        updateDomain();
    }

    private void updateDomain() {
        String domain = SdkMgr.getInst().getPropStr("DOUYIN_SHARE_ID_URL");
        if (!TextUtils.isEmpty(domain)) {
            baseUrl = domain;
        }
    }

    /**
     * The result reaches callback under action "getShareId". Code 12 with "require login" means
     * the SDK-login route found no usable login JSON. paramJson is forwarded as ext_info, and on
     * the open-id route it is also read for "scope".
     */
    public void getShareId(Activity activity, String paramJson, boolean loginBySdk, Callback<String> callback) {
        DouYinCache.getInstance().init(activity);
        if (loginBySdk) {
            // SDK-login route: the share id is requested with the channel SDK's login JSON as the
            // sign, without any open id.
            String base64unisdk_login_json = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
            if (TextUtils.isEmpty(base64unisdk_login_json)) {
                if (callback != null) {
                    callback.onFinish("getShareId", "", 12, "require login");
                }
                return;
            }
            String chlSdkJson = null;
            try {
                // The property holds Base64 of a JSON object, and only its chl_sdk_json member is
                // sent, re-serialized. A decode or parse failure is printed and leaves chlSdkJson
                // null, which ends in the same code 12 reply as a missing property.
                String unisdk_login_json = new String(Base64.decode(base64unisdk_login_json, Base64.DEFAULT));
                JSONObject chlSdkObject = new JSONObject(unisdk_login_json).optJSONObject("chl_sdk_json");
                if (chlSdkObject != null) {
                    chlSdkJson = chlSdkObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(chlSdkJson)) {
                if (callback != null) {
                    callback.onFinish("getShareId", "", 12, "require login");
                }
                return;
            }
            requestShareIdBySign(chlSdkJson, paramJson, new Callback<String>() {
                @Override
                public void onFinish(String action, String result, int code, String message) {
                    // request auth code
                    if (!hasRetryRequestAuthCode && code == 1001) {
                        // The re-run goes through this same sign route again, because loginBySdk
                        // is unchanged. Clearing the open id only affects later calls that take
                        // the open-id route.
                        hasRetryRequestAuthCode = true;
                        UniSdkUtils.d(TAG, "retry request auth");
                        DouYinCache.getInstance().clearOpenId();
                        getShareId(activity, paramJson, loginBySdk, callback);
                    } else {
                        if (callback != null) {
                            callback.onFinish("getShareId", result, code, message);
                        }
                    }
                }
            });
        } else {
            // Comes from memory or preferences; an empty value means the user must authorize
            // first.
            String openId = DouYinCache.getInstance().getOpenId();
            if (TextUtils.isEmpty(openId)) {
                UniSdkUtils.d(TAG, "requestAuthCode");
                // If paramJson is null or not a JSON object, the exception is ignored and the
                // default scope is kept.
                String scope = "user_info";
                try {
                    JSONObject param = new JSONObject(paramJson);
                    scope = param.optString("scope", "user_info");
                } catch (Throwable e) {

                }
                requestAuthCode(activity, scope, new Callback<String>() {
                    @Override
                    public void onFinish(String action, String result, int code, String message) {
                        UniSdkUtils.d(TAG, "requestAuthCode:" + code + ", message:" + message + ", result:" + result);
                        // A non-empty auth code is traded for an open id. An empty one passes the
                        // authorization failure through, for example code -1 with an empty message
                        // when no response object arrived.
                        if (!TextUtils.isEmpty(result)) {
                            requestOpenId(result, new Callback<String>() {
                                @Override
                                public void onFinish(String action, String result, int code, String message) {
                                    UniSdkUtils.d(TAG, "requestOpenId:" + code + ", message:" + message + ", result:" + result);
                                    // request auth code
                                    if (!hasRetryRequestAuthCode && code == 1001) {
                                        // The cached open id is not cleared here, so if login/code
                                        // saved none, the re-run asks the user to authorize again.
                                        UniSdkUtils.d(TAG, "retry auth");
                                        hasRetryRequestAuthCode = true;
                                        getShareId(activity, paramJson, loginBySdk, callback);
                                    } else {
                                        // Re-arms the one-time retry so a later getShareId call
                                        // may retry again.
                                        hasRetryRequestAuthCode = false;
                                        if (TextUtils.isEmpty(result)) {
                                            if (callback != null) {
                                                callback.onFinish("getShareId", "", code, message);
                                            }
                                        } else {
                                            // The caller's callback is passed directly, so a 1001
                                            // from shared_id on this path goes to the caller
                                            // without a retry.
                                            requestShareIdByOpenId(result, paramJson, callback);
                                        }
                                    }

                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onFinish("getShareId", "", code, message);
                            }
                        }
                    }
                });
            } else {
                // Cached open-id route. On a first 1001 the open id is cleared, so the single
                // re-run goes through authorization and login/code.
                requestShareIdByOpenId(openId, paramJson, new Callback<String>() {
                    @Override
                    public void onFinish(String action, String result, int code, String message) {
                        // request auth code
                        if (!hasRetryRequestAuthCode && code == 1001) {
                            hasRetryRequestAuthCode = true;
                            UniSdkUtils.d(TAG, "retry request auth");
                            DouYinCache.getInstance().clearOpenId();
                            getShareId(activity, paramJson, loginBySdk, callback);
                        } else {
                            if (callback != null) {
                                callback.onFinish("getShareId", result, code, message);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 第1步. 抖音用户授权，授权成功后返回AuthCode
     * @param activity Activity上下文
     * @param scope 授权范围，为空时使用 user_info
     * @param callback 结果回调
     */
    private void requestAuthCode(final Activity activity, String scope, final Callback<String> callback) {
        String tempScope = scope;
        // An empty scope falls back to user_info even when the caller passes one explicitly.
        if (TextUtils.isEmpty(tempScope)) {
            tempScope = "user_info";
        }
        GBCommonSDK.getService(IAwemeService.class).authorize(activity, tempScope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse authResponse) {
                // A null response is reported as code -1. Success always yields code 0 with the
                // auth code as the result.
                if (authResponse == null || !authResponse.isSuccess()) { // 授权失败
                    callback.onFinish("requestAuthCode", "", authResponse == null ? -1 : authResponse.errorCode, authResponse == null ? "" : authResponse.errorMsg);
                } else { // 授权成功
                    callback.onFinish("requestAuthCode", authResponse.authCode, 0, "success");
                }
            }
        });
    }

    /**
     * 运行在主线程中
     * @param runnable Runnable
     * @param context Context
     */
    private void runOnUiThread(Runnable runnable, Context context) {
        // context must be an Activity; any other Context fails the cast.
        Activity activity = (Activity) context;
        activity.runOnUiThread(runnable);
    }

    /**
     * 第2步. 使用获取到的authCode请求服务器，获取openid
     */
    private void requestOpenId(String authCode, final Callback<String> callback) {
        // Re-read the host so this request uses the current DOUYIN_SHARE_ID_URL.
        updateDomain();
        String requestUrl = baseUrl + "/video-share/douyin/login/code";
        UniSdkUtils.d(TAG, "requestUrl: " + requestUrl);
        String jf_game_id = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String login_channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
        String app_channel = SdkMgr.getInst().getPropStr("APP_CHANNEL");

        UniSdkUtils.d(TAG, "jf_game_id = " + jf_game_id +", login_channel: " + login_channel + ", appChannel:" + app_channel);
        // With no auth code, code 10 is returned and no request is sent.
        if (TextUtils.isEmpty(authCode)) {
            UniSdkUtils.d(TAG, "required parameters is empty");
            callback.onFinish("requestShareId", "", 10, "required parameters is empty");
            return;
        }
        // putOpt leaves out any key whose value is null, so a missing property is omitted rather
        // than sent as null.
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.putOpt("jf_game_id", jf_game_id);
            requestJson.putOpt("login_channel", login_channel);
            requestJson.putOpt("app_channel", app_channel);
            requestJson.putOpt("platform", "ad");
            requestJson.put("version", version);
            requestJson.putOpt("code", authCode);
        } catch (Exception e) {}

        // Each request is a POST with leftRetry 0 and 4000 ms connection and socket timeouts,
        // queued on the "UniSDK" HTTPQueue.
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = requestUrl;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(requestJson.toString());
        item.connectionTimeout = 4000;
        item.soTimeout = 4000;
        item.transParam = "servLoginApi";
        item.callback = getHttpReqCb(
                new HTTPCallback() {
                    @Override
                    public boolean processResult(String szHTTPResult, String szTransParam) {
                        UniSdkUtils.i(TAG, "requestOpenId transParam: " + szTransParam);
                        UniSdkUtils.i(TAG, "requestOpenId result: " + szHTTPResult);

                        try {
                            // code defaults to 0 when absent. A non-empty open_id is saved to the
                            // cache before the callback runs, so the next getShareId finds it. A
                            // body that is not JSON yields code 10 "json exception".
                            JSONObject postBack = new JSONObject(szHTTPResult);
                            int code = postBack.optInt("code", 0);
                            String msg = postBack.optString("msg", "");
                            String accessToken = postBack.optString("access_token", "");
                            String openId = postBack.optString("open_id", "");
                            if (!TextUtils.isEmpty(openId)) {
                                DouYinCache.getInstance().saveOpenId(openId);
                            }
                            if (callback != null) {
                                callback.onFinish("requestOpenId", openId, code, msg);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFinish("requestOpenId", "", 10, "json exception");
                            }
                        }
                        return false;
                    }
                }
        );
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * 第3步. 根据openid请求服务器获取shareId
     */
    private void requestShareIdByOpenId(String openId, String exParam, final Callback<String> callback) {
        // Exactly one of openId and sign is passed, and the other stays null so it is left out of
        // the body.
        requestShareId(openId, null, exParam, callback);
    }

    private void requestShareIdBySign(String sign, String exParam, final Callback<String> callback) {
        requestShareId(null, sign, exParam, callback);
    }

    private void requestShareId(String openId, String sign, String exParam, final Callback<String> callback) {
        updateDomain();
        String requestUrl = baseUrl + "/video-share/douyin/login/shared_id";
        String jf_game_id = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String aid = SdkMgr.getInst().getPropStr("USERINFO_AID");
        String role_id = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String login_channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
        String app_channel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
        UniSdkUtils.d(TAG, "jf_game_id = " + jf_game_id + "; aid = " + aid + ", role_id: " + role_id + ", login_channel: " + login_channel + ", appChannel:" + app_channel);
        // Needs an open id or a sign, plus USERINFO_AID and USERINFO_UID. If any are missing, code
        // 10 is returned and nothing is sent.
        if ((TextUtils.isEmpty(openId) && TextUtils.isEmpty(sign)) || TextUtils.isEmpty(aid) || TextUtils.isEmpty(role_id)) {
            UniSdkUtils.d(TAG, "required parameters is empty");
            if (callback != null) {
                callback.onFinish("requestShareId", "", 10, "required parameters is empty");
            }
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.putOpt("aid", aid);
            requestJson.putOpt("role_id", role_id);
            requestJson.putOpt("jf_game_id", jf_game_id);
            requestJson.putOpt("platform", "ad");
            // Only the non-empty identifier is sent: openid on the open-id route, jf_sign on the
            // SDK-login route.
            if (!TextUtils.isEmpty(openId)) {
                requestJson.putOpt("openid", openId);
            }
            if (!TextUtils.isEmpty(sign)) {
                requestJson.putOpt("jf_sign", sign);
            }
            requestJson.put("version", version);
            requestJson.putOpt("login_channel", login_channel);
            requestJson.putOpt("app_channel", app_channel);
            // ext_info carries the raw paramJson text as a JSON string value, not as a nested
            // object.
            if (exParam != null && !exParam.isEmpty()) {
                requestJson.put("ext_info", exParam);
            }
        } catch (Exception e) {}

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = requestUrl;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(requestJson.toString());
        item.connectionTimeout = 4000;
        item.soTimeout = 4000;
        item.transParam = "servLoginApi";
        item.callback = getHttpReqCb(
                new HTTPCallback() {
                    @Override
                    public boolean processResult(String szHTTPResult, String szTransParam) {
                        UniSdkUtils.i(TAG, "requestShareId transParam: " + szTransParam);
                        UniSdkUtils.i(TAG, "requestShareId result: " + szHTTPResult);

                        try {
                            JSONObject postBack = new JSONObject(szHTTPResult);
                            // A reply with no code field counts as 0, and a missing share_id
                            // becomes "".
                            int code = postBack.optInt("code", 0);
                            String shareId = postBack.optString("share_id", "");
                            String msg = postBack.optString("msg", "");
                            if (callback != null) {
                                UniSdkUtils.i(TAG, "requestShareId onFinish: " + shareId);
                                callback.onFinish("requestShareId", shareId, code, msg);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFinish("requestShareId", "", 10, "json exception");
                            }
                        }
                        return false;
                    }
                });
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * 基础sdk版本不低于1.6.2时，将回调包装为HTTPCallbackExt
     * @param callback 回调
     * @return HTTPCallbackExt 或原回调
     */
    private static HTTPCallback getHttpReqCb(final HTTPCallback callback) {
        // Versions are compared numerically, part by part, so "1.10" ranks above "1.6.2". "1.6.2" and
        // "1.7.0" both take the HTTPCallbackExt branch.
        if (compareVersion(SdkMgr.getBaseVersion(), "1.6.2") >= 0) {
            // The wrapper only forwards processResult, so the result handling is the same in both
            // branches; only the callback type given to HTTPQueue differs.
            return new HTTPCallbackExt() {
                @Override
                public boolean processResult(String szHTTPResult, String szTransParam) {
                    return callback.processResult(szHTTPResult, szTransParam);
                }
            };
        } else {
            return callback;
        }
    }

    /**
     * Returns the difference of the first unequal numeric part, and missing parts count as 0. For
     * example, "1.6" vs "1.6.2" compares 0 with 2 in the third part and returns -2, while "1.6"
     * and "1.6.0" return 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = versionPart(pa, i) - versionPart(pb, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only the leading digits of a part, so "2-beta" gives 2 and "rc1" gives "" and then
        // 0.
        String digits = i < parts.length ? parts[i].trim().replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Lets the next 1001 reply trigger a retry again.
     */
    public void resetState() {
        hasRetryRequestAuthCode = false;
    }
}
