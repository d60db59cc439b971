/*
 * Connects the host UniSDK framework to the Douyin game SDK and its helper singletons (CloudGame,
 * GameRoleService, Profile, DataLink, Doulink). init brings up GBCommonSDK once, then
 * onDouyinInitSuccess binds the activity, starts CloudGame, publishes cloud, launch-scene and
 * attribution properties, and hooks logout so Douyin auth is cleared. extendFunc parses a JSON
 * request, picks a handler by its methodId, and sends every asynchronous result back through
 * onExtendFuncCall as one fixed JSON envelope. Login-plugin requests may detour through a cloud
 * login before the result returns to SdkMgr as "loginPluginCallback".
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.DouyinLinkUtils;
import com.netease.ntunisdk.netease_douyinlink.StubSdkBase;
import com.netease.ntunisdk.netease_douyinlink.handler.LogoutDoneHandler;
import com.netease.ntunisdk.netease_douyinlink.handler.WebViewHandler;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Callback;
import com.netease.ntunisdk.netease_douyinlink.ttgame.CloudGame;
import com.netease.ntunisdk.netease_douyinlink.ttgame.DataLink;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Doulink;
import com.netease.ntunisdk.netease_douyinlink.ttgame.GameRoleService;
import com.netease.ntunisdk.netease_douyinlink.ttgame.Profile;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkDouyinLink extends StubSdkBase {
    /**
     * Assigned by each constructor call, so the most recently built instance wins; getInst returns
     * null until one exists.
     */
    private static volatile SdkDouyinLink sInst;
    public static final String TAG = "UniSDK NeteaseDouyinLink";

    private static final String VER = "2.4.4.0";
    /**
     * Returned by getChannel, copied into every callback envelope, and used to filter Profile
     * requests by their "channel" field.
     */
    private static final String CHANNEL = "netease_douyin_link";
    private static final String IS_RUNNING_CLOUD = "IS_RUNNING_CLOUD";
    private static final String LAUNCH_SCENE = "LAUNCH_SCENE";
    private static final String DOUYIN_APK_ATTRIBUTION = "DOUYIN_APK_ATTRIBUTION";

    public SdkDouyinLink(Context ctx) {
        super(ctx);

        setPropInt("LOGIN_PLUGIN_PRIORITY", 2);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);

        // Assigned last, after the properties and features above are set on this instance.
        sInst = this;
    }

    public static SdkDouyinLink getInst() {
        return sInst;
    }

    public Context getCtx() {
        return myCtx;
    }

    public Activity getAct() {
        // The cast throws ClassCastException if the instance was built with a non-Activity
        // context; init and onDouyinInitSuccess make the same cast.
        return (Activity) myCtx;
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init... " + VER);
        // When GBCommonSDK is already initialised, the setup runs and success (0) is reported
        // synchronously instead of waiting for the init callback.
        if (GBCommonSDK.isInited()) {
            onDouyinInitSuccess();
            onInitFinish(listener, 0);
        } else {
            GBCommonSDK.init((Activity) myCtx, new InitCallback() {
                @Override
                public void onSuccess() {
                    onDouyinInitSuccess();
                    onInitFinish(listener, 0);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    UniSdkUtils.e(TAG, "init failed: " + errCode + " " + errMsg);
                    // On failure onDouyinInitSuccess is skipped, so CloudGame, Profile and the
                    // logout observer are not set up, and the listener gets 1.
                    onInitFinish(listener, 1);
                }
            });
        }
    }

    /**
     * A null listener is allowed, and the result code is then dropped.
     */
    private void onInitFinish(OnFinishInitListener listener, int retCode) {
        if (null == listener)
            return;
        listener.finishInit(retCode);
    }

    private void onDouyinInitSuccess() {
        UniSdkUtils.d(TAG, "onDouyinInitSuccess");

        GBCommonSDK.setGameActivity((Activity) myCtx);

        CloudGame.getInst().setCtx(myCtx);
        // Events that CloudGame raises on its own are sent to the game as extendFunc callbacks
        // through the same envelope as request results.
        CloudGame.getInst().init(new Callback() {
            @Override
            public void onFinish(String s, JSONObject data, int errorCode, String msg) {
                onExtendFuncCall(s, data, errorCode, msg);
            }
        });

        // Stored as an int flag, 1 for running in the cloud and 0 otherwise.
        SdkMgr.getInst().setPropInt(IS_RUNNING_CLOUD, CloudGame.getInst().isRunningCloud() ? 1 : 0);

        SdkMgr.getInst().setPropStr(LAUNCH_SCENE, CloudGame.getInst().getLaunchScene());

        // Read once here; the "getApkAttribution" request reads it again and overwrites this
        // property.
        String attribution = DouyinLinkUtils.getApkAttributionEx();
        SdkMgr.getInst().setPropStr(DOUYIN_APK_ATTRIBUTION, attribution);

        Profile.getInst().init();

        AuthDelegate.getInst().douYinAuthInfoDelegate();

        // 替换注销监听，注销时清除抖音授权信息
        LogoutDoneHandler.replaceLogoutDoneListener();
        LogoutDoneHandler.addObserver(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                UniSdkUtils.d(TAG, "observer logoutDone code:" + code);
                AuthDelegate.getInst().clearDouYinAuthInfo();
            }
        });
    }

    @Override
    public void extendFunc(String param) {
        // Any exception, such as malformed JSON or a missing methodId or loginDoneCode, is only
        // logged, and the caller gets no callback.
        try {
            innerExtendFunc(param);
        } catch (Exception ex) {
            UniSdkUtils.e(TAG, ex.getMessage());
        }
    }

    private void innerExtendFunc(String param) throws Exception {
        JSONObject params = new JSONObject(param);
        String channel = params.optString("channel");
        // getString throws when methodId is absent, whereas a missing channel becomes "" via
        // optString.
        String methodId = params.getString("methodId");
        UniSdkUtils.d(TAG, "innerExtendFunc: " + methodId + " " + channel);
        if ("loginPlugin".equals(methodId)) {
            int loginDoneCode = params.getInt("loginDoneCode");
            // 网易渠道在云游环境中运行时，先走云游登录
            if (loginDoneCode == 0 && DouyinLinkUtils.isNeteaseChannel() && CloudGame.getInst().isRunningCloud()
                    && !CloudGame.MOCK_RUNNING_CLOUD) {
                // Example: loginDoneCode 0 on the Netease channel while running in the cloud (not
                // mocked) triggers the cloud login first; any other case, e.g. code 1, is
                // forwarded unchanged.
                onLoginPlugin();
            } else {
                onLoginDone(loginDoneCode);
            }
        } else if ("getApkAttribution".equals(methodId)) {
            String attribution = DouyinLinkUtils.getApkAttributionEx();
            // Refreshes the property so later property reads match the value returned in this
            // callback.
            SdkMgr.getInst().setPropStr(SdkDouyinLink.DOUYIN_APK_ATTRIBUTION, attribution);
            JSONObject data = new JSONObject();
            data.put("apk_attribution", attribution);
            onExtendFuncCall(methodId, data, 0, "success");
        } else if ("douyinOpenBindManager".equals(methodId)) {
            GameRoleService.getInst().douyinBindManage(params, new GameRoleService.BindManageCallback() {
                @Override
                public void onFinish(int errorCode, String msg) {
                    UniSdkUtils.d(TAG, "douyinBindManage onFinish: " + errorCode + ", " + msg);
                    // A null result means the envelope carries no "result" key, only the error
                    // code and message.
                    onExtendFuncCall(methodId, null, errorCode, msg);
                }
            });
        } else if ("ngwebview_notify_native".equals(methodId)) {
            // 游戏内网页传的插件扩展二次分装
            JSONObject reqData = params.optJSONObject("reqData");
            // Without reqData, or with an unrecognised inner methodId, nothing is called and no
            // callback is sent.
            if (reqData!=null) {
                String reqMethodId = reqData.optString("methodId");
                if ("DouyinBindRole".equals(reqMethodId)) {
                    // The callback id is read from the outer params, not from reqData, and
                    // defaults to "".
                    String callback_id = params.optString("callback_id", "");
                    WebViewHandler.getInst().douyinBindRole(callback_id);
                } else if ("closeWebView".equals(reqMethodId)) {
                    WebViewHandler.getInst().onCloseWebView();
                }
            }
        } else if ("doulinkAuth".equals(methodId)) {
            // The video app's link (rawData) asks the user's consent first; success gives it back.
            Doulink.getInst().execute(params.optString("rawData"), new Doulink.DoulinkAuthCallback() {
                @Override
                public void onSuccess(String rawData) {
                    JSONObject data = new JSONObject();
                    try {
                        // If the put fails, the callback is still sent, with an empty result
                        // object.
                        data.put("rawData", rawData);
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, e.getMessage());
                    }
                    onExtendFuncCall(methodId, data, 0, "success");
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    onExtendFuncCall(methodId, null, errCode, msg);
                }
            });
        } else {
            // Dispatch order matters. A methodId claimed by several handlers goes only to the
            // first of CloudGame, GameRoleService, Profile and DataLink. A methodId none of them supports is
            // dropped without any callback.
            if (CloudGame.getInst().isSupportMethodId(methodId)) {
                CloudGame.getInst().extendFunc(methodId, params, new Callback() {
                    @Override
                    public void onFinish(String s, JSONObject data, int errorCode, String msg) {
                        onExtendFuncCall(s, data, errorCode, msg);
                    }
                });
            } else if (GameRoleService.getInst().isSupportMethodId(methodId)) {
                GameRoleService.getInst().extendFunc(methodId, params, new Callback() {
                    @Override
                    public void onFinish(String s, JSONObject data, int errorCode, String msg) {
                        onExtendFuncCall(s, data, errorCode, msg);
                    }
                });
            } else if (Profile.getInst().isSupportMethodId(methodId)) {
                // Profile requests addressed to another channel are ignored silently; an empty
                // channel counts as addressed to this one.
                if (!TextUtils.isEmpty(channel) && !CHANNEL.equals(channel)) {
                    return;
                }
                Profile.getInst().extendFunc(methodId, params, new Callback() {
                    @Override
                    public void onFinish(String s, JSONObject data, int errorCode, String msg) {
                        onExtendFuncCall(s, data, errorCode, msg);
                    }
                });
            } else if (DataLink.getInst().isSupportMethodId(methodId)) {
                DataLink.getInst().extendFunc(methodId, params, new Callback() {
                    @Override
                    public void onFinish(String s, JSONObject data, int errorCode, String msg) {
                        onExtendFuncCall(s, data, errorCode, msg);
                    }
                });
            }
        }
    }

    /**
     * Wraps a handler result in the envelope the game receives. respCode is always 0 with
     * "success"; the real outcome is in errorCode and errorMsg. Example for getApkAttribution:
     * {"channel":"netease_douyin_link","methodId":"getApkAttribution","result":{"apk_attribution":...},"respCode":0,"respMsg":"success","errorCode":0,"errorMsg":"success"}.
     */
    private void onExtendFuncCall(String methodId, JSONObject result, int errorCode, String errorMsg) {
        try {
            JSONObject data = new JSONObject();
            data.put("channel", getChannel());
            data.put("methodId", methodId);
            if (null != result) {
                data.put("result", result);
            }
            data.put("respCode", 0);
            data.put("respMsg", "success");
            data.put("errorCode", errorCode);
            data.put("errorMsg", errorMsg);

            UniSdkUtils.d(TAG, "onExtendFuncCall: " + data.toString());
            extendFuncCall(data.toString());
        } catch (JSONException e) {
            // If building the envelope fails, nothing is sent to the game for this call.
            e.printStackTrace();
        }
    }

    private void onLoginPlugin() {
        UniSdkUtils.d(TAG, "onLoginPlugin...");
        CloudGame.getInst().login(new CloudGame.CGLoginCallback() {
            @Override
            public void onFinish(boolean ret, int errorCode, String errorMsg) {
                UniSdkUtils.d(TAG, "onLoginPlugin: " + ret + ", " + "code:" + errorCode + ", msg:" + errorMsg);
                // The cloud login's own errorCode is only logged; the outcome is reduced to 0 for
                // success or 10 for failure.
                if (ret) {
                    onLoginDone(0);
                } else {
                    onLoginDone(10);
                }
            }
        });
    }

    /**
     * Reports the login-plugin result to SdkMgr's ntExtendFunc, not through the game-facing
     * extendFuncCall used by onExtendFuncCall.
     */
    private void onLoginDone(int loginDoneCode) {
        UniSdkUtils.d(TAG, "onLoginDone code: " + loginDoneCode);
        try {
            JSONObject obj = new JSONObject();
            obj.put("methodId", "loginPluginCallback");
            obj.put("loginDoneCode", loginDoneCode);

            SdkMgr.getInst().ntExtendFunc(obj.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void gameLoginSuccess() {
        super.gameLoginSuccess();

        // The logout listener replacement done at init is applied again after every game login.
        LogoutDoneHandler.replaceLogoutDoneListener();

        if (CloudGame.getInst().isRunningCloud()) {
            // 云游运行时上报角色信息
            JSONObject userInfo = new JSONObject();
            // Unset user properties fall back to "", so the report is still sent with empty role
            // fields.
            String roleID = SdkMgr.getInst().getPropStr("USERINFO_UID","");
            String roleName = SdkMgr.getInst().getPropStr("USERINFO_NAME","");
            try {
                userInfo.put("methodId", "reportGameRoleOnCloud");
                userInfo.put("roleID", roleID);
                userInfo.put("roleName", roleName);
            } catch (JSONException e) {
            }
            // The report's result is only written to the local log and the cloud game log; the
            // game gets no callback.
            GameRoleService.getInst().reportGameRole("reportGameRoleOnCloud", userInfo, new Callback() {
                @Override
                public void onFinish(String s, JSONObject data, int errorCode, String msg) {
                    UniSdkUtils.d(TAG, "reportGameRoleOnCloud: " + s + " " + data + " " + errorCode + " " + msg);
                    CloudGame.getInst().cloudGameLog("[reportGameRoleOnCloud] " + s + " " + data + " " + errorCode + " " + msg);
                }
            });
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return VER;
    }
}
