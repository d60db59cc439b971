/*
 * Caches a Douyin open id and access token and hands them to the Douyin SDK.
 * douYinAuthInfoDelegate registers a delegate that the SDK calls to get or refresh these values.
 * Getting uses the cache first, then the EXT_ACCOUNT_ID and EXT_ACCESS_TOKEN properties when
 * DouyinLinkUtils.isNeteaseDouYinLogin() holds. Refreshing, and douyinAuthInfo on a cache miss,
 * run Auth.authorize followed by Auth.authCode2Info and store the result. clearDouYinAuthInfo
 * empties both the local cache and the SDK's copy, while clearLocalDouYinAuthInfo empties only the
 * local one.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame.auth;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IDouYinAuthInfoDelegate;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.task.resp.AuthInfoResp;

public class AuthDelegate {
    private final static String TAG = "UniSDK NeteaseDouyinLink";
    private final static String LOG_PREFIX = "[AuthDelegate] ";


    private volatile static AuthDelegate sInst = null;
    /**
     * Cache pair; it counts as a hit only when both values are non-empty, and it is written by the
     * property fallback, syncAuthInfoCache and the authorization flow.
     */
    private String douYinOpenId;
    private String douYinAccessToken;

    private AuthDelegate() {}

    public static AuthDelegate getInst() {
        if (sInst == null) {
            synchronized (AuthDelegate.class) {
                if (sInst == null) {
                    sInst = new AuthDelegate();
                }
            }
        }
        return sInst;
    }

    public String getOpenId() {
        return douYinOpenId;
    }

    public String getAccessToken() {
        return douYinAccessToken;
    }

    public void douYinAuthInfoDelegate() {
        // If the deps check fails, no delegate is registered, so the SDK never asks this class for
        // auth info.
        if (!DouyinLinkUtils.isNeteaseDepsInstalled()) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "call douYinAuthInfoDelegate failed: netease deps not installed");
            return;
        }

        UniSdkUtils.d(TAG, LOG_PREFIX + "call douYinAuthInfoDelegate");
        GBCommonSDK.getService(IAwemeService.class).setDouYinAuthInfoDelegate(new IDouYinAuthInfoDelegate() {
            @Override
            public void getDouYinAuthInfo(IGetDouYinAuthCallback callback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "on getDouYinAuthInfo");
                // A cache hit answers synchronously; a miss never starts interactive authorization
                // here and only tries the login properties.
                if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
                    callback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                } else {
                    authInfoFromServer(callback);
                }
            }

            private void authInfoFromServer(IGetDouYinAuthCallback callback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "call authInfoFromServer");
                // The properties are read only in this login mode; otherwise the request fails
                // with -1.
                if (!DouyinLinkUtils.isNeteaseDouYinLogin()) {
                    callback.onFailed(-1, "从服务端获取抖音信息失败");
                    return;
                }
                String openId = SdkMgr.getInst().getPropStr("EXT_ACCOUNT_ID");
                String accessToken = SdkMgr.getInst().getPropStr("EXT_ACCESS_TOKEN");
                // Both properties must be non-empty, and the cache changes only on success, so a
                // half-filled pair leaves earlier cached values untouched.
                if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
                    callback.onFailed(-1, "从服务端获取抖音信息失败");
                } else {
                    douYinOpenId = openId;
                    douYinAccessToken = accessToken;
                    callback.onSuccess(new DouYinAuthInfo(accessToken, openId));
                }
            }

            @Override
            public void updateDouYinAuthInfo(IGetDouYinAuthCallback callback) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "on updateDouYinAuthInfo");
                // Refresh always runs a new authorization whatever the cache holds, so its result
                // replaces the stored pair.
                obtainDouYinAuthInfo(callback);
            }
        });
    }

    /**
     * Fills the cache from the login properties only when the cache is empty and the login mode
     * applies; existing cached values are never overwritten here.
     */
    private void syncAuthInfoCache() {
        if (!DouyinLinkUtils.isNeteaseDouYinLogin()) {
            return;
        }

        if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
            return;
        }

        String openId = SdkMgr.getInst().getPropStr("EXT_ACCOUNT_ID");
        String accessToken = SdkMgr.getInst().getPropStr("EXT_ACCESS_TOKEN");
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
            douYinOpenId = openId;
            douYinAccessToken = accessToken;
        }
    }

    public void douyinAuthInfo(IGetDouYinAuthCallback callback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call douyinAuthInfo");
        // Syncing first lets the login properties satisfy the request without showing the
        // authorization screen.
        syncAuthInfoCache();
        if (!TextUtils.isEmpty(douYinOpenId) && !TextUtils.isEmpty(douYinAccessToken)) {
            callback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
            return;
        }
        obtainDouYinAuthInfo(callback);
    }

    /**
     * Runs two async steps in order: authorize, then authCode2Info. A failure in either step, or a
     * null response from the second, reports -1 with the same message.
     */
    private void obtainDouYinAuthInfo(IGetDouYinAuthCallback iCallback) {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call obtainDouYinAuthInfo");
        Auth.getInst().authorize(new Auth.GetAuthCodeCallback() {
            @Override
            public void onSuccess(String authCode) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authorize success");
                Auth.getInst().authCode2Info(authCode, new Auth.GetAuthInfoCallback() {
                    @Override
                    public void onSuccess(AuthInfoResp resp) {
                        UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info success : " + resp);
                        if (resp == null) {
                            iCallback.onFailed(-1, "获取抖音授权信息失败");
                        } else {
                            // Overwrites the cache with whatever the server returned, replacing
                            // any earlier pair.
                            douYinOpenId = resp.openId;
                            douYinAccessToken = resp.accessToken;
                            iCallback.onSuccess(new DouYinAuthInfo(douYinAccessToken, douYinOpenId));
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        UniSdkUtils.d(TAG, LOG_PREFIX + "authCode2Info error : code = " + code);
                        iCallback.onFailed(-1, "获取抖音授权信息失败");
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "authorize fail: " + code);
                iCallback.onFailed(-1, "获取抖音授权信息失败");
            }
        });
    }


    /**
     * Clears this class's cache first and then asks the SDK to drop its own stored info.
     */
    public void clearDouYinAuthInfo() {
        UniSdkUtils.d(TAG, LOG_PREFIX + "call clearDouYinAuthInfo");
        clearLocalDouYinAuthInfo();
        GBCommonSDK.getService(IAwemeService.class).clearDouYinAuthInfo();
    }

    /**
     * Only the local cache is reset; the SDK keeps whatever it already holds.
     */
    public void clearLocalDouYinAuthInfo() {
        douYinOpenId = null;
        douYinAccessToken = null;
    }
}
