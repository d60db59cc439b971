/*
 * Reports the logged-in player's game role to the Douyin SDK role service, and opens the Douyin
 * bind-management page. The callback-only reportGameRole first asks the server whether the user is
 * willing to bind, and reports only when the answer is yes. The JSON variant reached through
 * extendFunc reports a role built from caller parameters. Both reach reportGameRoleImpl, which
 * attaches the USERINFO_AID property as the open id. douyinBindManage checks login, fetches Douyin
 * auth info and queries bind status, then opens the returned manager URL in a web view. A "no
 * will" answer sets a flag that onCloseWebView later consumes to clear the locally stored Douyin
 * auth info.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.aweme.api.GameAccountRole;
import com.bytedance.ttgame.tob.optional.aweme.api.IGameRoleService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.DouYinAuthInfo;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGameRoleReportResult;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.IGetDouYinAuthCallback;
import com.netease.ntunisdk.SdkDouyinLink;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.netease_douyinlink.handler.WebViewHandler;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindStatusTask;
import com.netease.ntunisdk.netease_douyinlink.task.DouYinQueryBindWillTask;
import com.netease.ntunisdk.netease_douyinlink.task.ServerApiCallback;
import com.netease.ntunisdk.netease_douyinlink.task.resp.BindStatusResp;
import com.netease.ntunisdk.netease_douyinlink.ttgame.auth.AuthDelegate;
import com.netease.ntunisdk.netease_douyinlink.widget.ProgressImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRoleService {
    public static final int DOUYIN = 21;

    private static final String TAG = "UniSDK NeteaseDouyinLink";
    private static final String LOG_PREFIX = "[GameRoleService] ";

    /**
     * Declared volatile so that getInst's double-checked locking never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile GameRoleService sInst;

    /**
     * Method ids that extendFunc dispatches. isSupportMethodId checks membership here, so a new id
     * must be added both to this list and as a branch in extendFunc.
     */
    private static final String[] METHODS = {
            "reportGameRole"
    };

    // 无意愿时置位，在 webview 关闭时清除本地抖音授权信息
    private boolean shouldClearLocalCache = false;

    private GameRoleService() {
    }

    /**
     * Lazy singleton. The second null check inside the lock stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static GameRoleService getInst() {
        if (sInst == null) {
           synchronized (GameRoleService.class) {
                if (sInst == null) {
                    sInst = new GameRoleService();
                }
            }
        }
         return sInst;
    }

    /**
     * Result codes for the will-checked report. ERR_NETWORK stands for any failure of the will
     * query, and ERR_OTHER for any failure of the role report itself.
     */
    public interface ReportGameRoleCallback {
        int SUCCESS = 0;
        int ERR_NO_WILL = 1;
        int ERR_NETWORK = 2;
        int ERR_OTHER = 100;

        void onFinish(int code, String msg);
    }

    /**
     * Queries bind willingness for the open id held by AuthDelegate. The role is reported only if
     * the server answers true.
     */
    public void reportGameRole(ReportGameRoleCallback callback) {
        new DouYinQueryBindWillTask(new ServerApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean b) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "douyinQueryBindWill onSuccess: " + b);
                // On false, the flow ends without reporting. The flag is raised so that the next
                // web view close clears the stored Douyin auth info.
                if (!b) {
                    callback.onFinish(ReportGameRoleCallback.ERR_NO_WILL, "no will");
                    // 无意愿时需要清除抖音授权信息
                    shouldClearLocalCache = true;
                } else {
                    // Only the role id and name come from SdkMgr properties, defaulting to "" when
                    // unset. Level, server, avatar and extra are all sent as null on this path.
                    String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID", "");
                    String roleName = SdkMgr.getInst().getPropStr("USERINFO_NAME", "");
                    reportGameRoleImpl(roleId, roleName, null, null, null, null, null,
                            new IGameRoleReportResult() {
                        @Override
                        public void onSuccess() {
                            callback.onFinish(ReportGameRoleCallback.SUCCESS, "success");
                        }

                        @Override
                        public void onFailed(int failedCode, String failedMsg) {
                            // The SDK's failure code and message are discarded, so the caller
                            // always sees ERR_OTHER with a fixed text.
                            callback.onFinish(ReportGameRoleCallback.ERR_OTHER, "other error");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int failedCode, String failedMsg) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "douyinQueryBindWill onFailure: " + failedCode + ", " + failedMsg);
                // The server's message is forwarded, but its code is replaced by ERR_NETWORK.
                callback.onFinish(ReportGameRoleCallback.ERR_NETWORK, failedMsg);
            }
        }).addData(AuthDelegate.getInst().getOpenId()).execute();
    }

    /**
     * JSON-driven variant used by extendFunc. Role fields are read from paramSrc, and the result
     * goes to a Callback tagged with methodId.
     */
    public void reportGameRole(String methodId, JSONObject paramSrc, Callback callback) {

        IGameRoleReportResult iGameRoleReportResult = new IGameRoleReportResult() {
            @Override
            public void onSuccess() {
                UniSdkUtils.d(TAG, LOG_PREFIX + "reportGameRole success");
                // On success, the payload is {"code":0} and the callback status is also 0.
                JSONObject msg = buildResult(0);
                callback.onFinish(methodId, msg, 0, "success");
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                UniSdkUtils.e(TAG, LOG_PREFIX + "reportGameRole failed: " + code + " " + errorMsg);
                // On failure, the payload code is fixed at -1 while the callback status carries
                // the raw SDK code and message. For example, SDK code 5 gives payload {"code":-1}
                // with status 5.
                JSONObject msg = buildResult(-1);
                callback.onFinish(methodId, msg, code, errorMsg);
            }

            private JSONObject buildResult(int code) {
                JSONObject json = new JSONObject();
                // Any JSONException is swallowed, so the payload would then be an empty object.
                try {
                    json.put("code", code);
                } catch (JSONException ignored) {
                }
                return json;
            }
        };

        // optString yields "" for absent keys, so missing role fields are sent as empty strings,
        // not null. optJSONObject yields null when "extra" is absent or is not an object.
        String roleId = paramSrc.optString("roleID");
        String roleName = paramSrc.optString("roleName");
        String roleLevel = paramSrc.optString("roleLevel");
        String serverId = paramSrc.optString("serverID");
        String serverName = paramSrc.optString("serverName");
        String avatarUrl = paramSrc.optString("avatarUrl");
        JSONObject extra = paramSrc.optJSONObject("extra");

        reportGameRoleImpl(roleId, roleName, roleLevel, serverId, serverName, avatarUrl, extra,
                iGameRoleReportResult);

    }

    /**
     * Shared reporting step. The open id comes from the USERINFO_AID property ("" when unset), not
     * from AuthDelegate. The role is wrapped in a GameAccountRole and handed to the SDK's
     * IGameRoleService, and the outcome goes only to the given listener.
     */
    public void reportGameRoleImpl(String roleId, String roleName, String roleLevel,
                                   String serverId, String serverName, String avatarUrl,
                                   JSONObject extra,
                                   IGameRoleReportResult iGameRoleReportResult) {
        String openId = SdkMgr.getInst().getPropStr("USERINFO_AID", "");
        UniSdkUtils.d(TAG, LOG_PREFIX + "reportGameRoleImpl: "
                + openId + " " + roleId + " " + roleName
                + " " + roleLevel
                + " " + serverId
                + " " + serverName
                + " " + avatarUrl
                + " " + extra
        );
        GameAccountRole gameAccountRole = new GameAccountRole(roleId, roleName, roleLevel, serverId, serverName, avatarUrl, extra);
        IGameRoleService iGameRoleService = GBCommonSDK.getService(IGameRoleService.class);
        iGameRoleService.reportGameRole(openId, gameAccountRole, iGameRoleReportResult);
    }

    /**
     * Only "reportGameRole" is dispatched. Any other id returns without calling the callback, so
     * callers should check isSupportMethodId first.
     */
    public void extendFunc(String methodId, JSONObject paramSrc, Callback callback) {
        if ("reportGameRole".equals(methodId)) {
            reportGameRole(methodId, paramSrc, callback);
        }
    }

    public boolean isSupportMethodId(String methodId) {
        for (String x : METHODS) {
            if (x.equals(methodId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * ERR_PARAM means not logged in or an empty role id. ERR_GET_AUTH_INFO means the Douyin
     * auth-info fetch failed, and ERR_NETWORK means the bind-status query failed.
     */
    public interface BindManageCallback {
        int SUCCESS = 0;
        int ERR_PARAM = 1;
        int ERR_GET_AUTH_INFO = 2;
        int ERR_NETWORK = 3;
        int ERR_OTHER = 100;

        void onFinish(int code, String msg);
    }

    public void douyinBindManage(JSONObject paramSrc, BindManageCallback callback) {
        if (!SdkMgr.getInst().hasLogin()) {
            callback.onFinish(BindManageCallback.ERR_PARAM, "not login");
            return;
        }

        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID", "");
        if (TextUtils.isEmpty(roleId)) {
            callback.onFinish(BindManageCallback.ERR_PARAM, "roleId is empty");
            return;
        }

        // The progress indicator is shown only after both precondition checks pass. Each later
        // branch, success or failure, dismisses it, so any new exit path must dismiss it as well.
        ProgressImpl.getInstance().showProgress(SdkDouyinLink.getInst().getAct());

        AuthDelegate.getInst().douyinAuthInfo(new IGetDouYinAuthCallback() {
            @Override
            public void onFailed(int failedCode, String failedMsg) {
                ProgressImpl.getInstance().dismissProgress();

                callback.onFinish(BindManageCallback.ERR_GET_AUTH_INFO, failedMsg);
            }

            @Override
            public void onSuccess(DouYinAuthInfo douYinAuthInfo) {
                // The bind-status query pairs the role id captured before the auth call with the
                // open id returned by the auth result.
                String openId = douYinAuthInfo.getDouYinOpenId();
                new DouYinQueryBindStatusTask(new ServerApiCallback<BindStatusResp>() {
                    @Override
                    public void onSuccess(BindStatusResp resp) {
                        ProgressImpl.getInstance().dismissProgress();
                        UniSdkUtils.d(TAG, LOG_PREFIX + "douyinQueryBindStatus onSuccess: " + resp);

                        // On success this method calls no onFinish itself. The callback is handed
                        // to WebViewHandler together with the manager URL instead.
                        WebViewHandler.getInst().openNgWebView(resp.managerUrl, callback);
                    }

                    @Override
                    public void onFailure(int failedCode, String failedMsg) {
                        ProgressImpl.getInstance().dismissProgress();
                        UniSdkUtils.d(TAG, LOG_PREFIX + "douyinQueryBindStatus onFailure: " + failedCode + ", " + failedMsg);

                        callback.onFinish(BindManageCallback.ERR_NETWORK, failedMsg);
                    }
                }).addData(roleId, openId).execute();
            }
        });
    }

    /**
     * Clears at most once per "no will" answer. The flag is reset after clearing, so later closes
     * do nothing until reportGameRole sees another false.
     */
    public void onCloseWebView() {
        if (shouldClearLocalCache) {
            UniSdkUtils.d(TAG, LOG_PREFIX + "call clearLocalDouYinAuthInfo on onCloseWebView");
            AuthDelegate.getInst().clearLocalDouYinAuthInfo();

            shouldClearLocalCache = false;
        }
    }
}
