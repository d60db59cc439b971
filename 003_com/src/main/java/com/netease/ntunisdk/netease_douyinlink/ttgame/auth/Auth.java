/*
 * Gets a Douyin authorization code from IAwemeService and exchanges it for account info through a
 * server task. authorize stores the caller's callback in one shared field, and retSucceed and
 * retFailed each deliver to it and then clear it. Because of this, a callback receives at most one
 * result, even when both the immediate return code and the later response report failure. Calling
 * authorize again before the first call finishes replaces the pending callback. authCode2Info does
 * not use that field.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinGetUserInfoTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

public class Auth {
    /**
     * volatile lets the double-checked locking in getInst publish a fully built instance to other
     * threads.
     */
    private static volatile Auth sInst = null;

    /**
     * Pending result receiver for the current authorize call; set on entry and nulled after its
     * first delivery.
     */
    private GetAuthCodeCallback mAuthCodeCallback;
    private final static String TAG = "UniSDK NeteaseDouyinLink";
    private final static String LOG_PREFIX = "[Auth] ";

    private Auth() { }

    public static Auth getInst() {
        if (sInst == null) {
            synchronized (Auth.class) {
                if (sInst == null) {
                    sInst = new Auth();
                }
            }
        }
        return sInst;
    }

    public void authorize(GetAuthCodeCallback authCodeCallback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "authorize");
        mAuthCodeCallback = authCodeCallback;

        Activity act = SdkDouyinLink.getInst().getAct();
        // Without an Activity the service is never called and the caller gets -1 at once.
        if (act == null) {
            retFailed();
            return;
        }

        // When the DOUYIN_TEST_APP property is exactly "1" the scope is
        // "user_info,trial.whitelist"; when it is missing or has any other value, the scope is
        // "user_info".
        String scope = isDouyinTestApp() ?
                "user_info" + "," + "trial.whitelist" :
                "user_info";
        int ret = GBCommonSDK.getService(IAwemeService.class).authorize(act, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authorize response: " + response);
                // A success response whose authCode is null or empty falls through to the error
                // branch, so callers only ever receive a non-empty code.
                if (response.isSuccess() &&
                        !TextUtils.isEmpty(response.authCode)) {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "authorize success");
                    retSucceed(response.authCode);
                } else if (response.isCancel()) {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "authorize cancel");
                    retFailed();
                } else {
                    UniSdkUtils.d(TAG, LOG_PREFIX + "authorize error");
                    retFailed();
                }
            }
        });
        // A return value of 1 is treated as an immediate failure; if the async response still
        // arrives afterwards, the cleared field makes it a no-op.
        if (ret == 1) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "authorize failed");
            retFailed();
        }
    }

    private boolean isDouyinTestApp() {
        return "1".equals(SdkMgr.getInst().getPropStr("DOUYIN_TEST_APP"));
    }

    /**
     * Clearing after delivery is what prevents a second report to the same caller.
     */
    private void retSucceed(String code) {
        if (null == mAuthCodeCallback) {
            return;
        }
        mAuthCodeCallback.onSuccess(code);
        mAuthCodeCallback = null;
    }

    private void retFailed() {
        if (null == mAuthCodeCallback) {
            return;
        }
        mAuthCodeCallback.onFailed(-1);
        mAuthCodeCallback = null;
    }

    /**
     * Independent of the pending authorize callback; the server's error code and message are only
     * logged, and the caller sees -1. callback must not be null, because both paths dereference
     * it.
     */
    public void authCode2Info(String authCode, GetAuthInfoCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info");
        new DouYinGetUserInfoTask(new ServerApiCallback<AuthInfoResp>() {
            @Override
            public void onSuccess(AuthInfoResp authInfoResp) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info onSuccess: " + authInfoResp);
                callback.onSuccess(authInfoResp);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info onFailure: " + errCode + ", " + errMsg);
                callback.onFailed(-1);
            }
        }).addData(authCode).execute();
    }


    public interface GetAuthCodeCallback {
        void onSuccess(String authCode);

        /**
         * Called with -1 on any failure, including cancel.
         */
        void onFailed(int code);
    }

    public interface GetAuthInfoCallback {
        void onSuccess(AuthInfoResp resp);
        void onFailed(int code);
    }
}
