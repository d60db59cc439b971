/*
 * Posts the bridge's cits, the agreement flag and any migration choice to the cloud login path.
 * LoginTask saves the account on success. Four other answers are routed by onAnswer to their own
 * Callback methods, and each returns true so that none also reaches onFailure. A need-mobile
 * answer gives the migrate token that the bind and code tasks take.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.MigrateCenter;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * Logs in with the cloud's login (token: the bridge's cits). The server may ask for the rules to be
 * agreed, for the account's mobile to be verified, or offer a migration.
 */
public class DouYinCloudLoginTask extends LoginTask {
    public interface Callback {
        void onFailure(TaskCallback.ErrorCode error, String msg);

        void onMigrate(MigrateInfo info);

        void onSuccess(String msgId, AuthResult auth);

        void onNeedAgreement(String serviceRule);

        void onNeedMobile(String migrateToken, String tip);

        void onServiceRule(String serviceRule, String url);
    }

    /** The migration option taken (week) and the token of the offer. */
    public static class Params {
        final String week;
        final String migrateToken;

        public Params(String week, String migrateToken) {
            this.week = week;
            this.migrateToken = migrateToken;
        }
    }

    private final Callback cloudCallback;

    public DouYinCloudLoginTask(Activity activity, String gameId, String channel, String clientInfo, String token,
                                Params migrateParams, boolean agreed, final Callback callback) {
        // The body is fixed here. With null migrateParams, week and migrate_token are null, and a
        // null put into org.json leaves the key out.
        super(activity, gameId, channel, clientInfo, "/mpay/api/login/douyin_cloud",
                params("cits", token, "agreed", agreed,
                        "week", migrateParams == null ? null : migrateParams.week,
                        "migrate_token", migrateParams == null ? null : migrateParams.migrateToken),
                new LoginTask.Callback() {
                    @Override
                    public void onError(TaskCallback.ErrorCode error, String msg) {
                        callback.onFailure(error, msg);
                    }

                    @Override
                    public void onSuccess(String token, AuthResult result) {
                        // The token passed on is the login token, which this Callback names msgId.
                        callback.onSuccess(token, result);
                    }
                });
        this.cloudCallback = callback;
    }

    @Override
    protected boolean onAnswer(int code, String msg, JSONObject data) {
        switch (code) {
            case CODE_MIGRATE:
                MigrateInfo info = new MigrateInfo(data);
                // Stored before onMigrate, so the callback can read the offer from MigrateCenter.
                MigrateCenter.getInstance().set(info, data.optString("migrate_token"));
                cloudCallback.onMigrate(info);
                return true;
            case CODE_NEED_AGREEMENT:
                // The server's message is handed on as the service rule text.
                cloudCallback.onNeedAgreement(msg);
                return true;
            case CODE_NEED_MOBILE:
                // Missing fields come through optString as empty strings.
                cloudCallback.onNeedMobile(data.optString("migrate_token"), data.optString("tip"));
                return true;
            case CODE_SERVICE_RULE:
                cloudCallback.onServiceRule(msg, data.optString("url"));
                return true;
            // Any other code falls back to LoginTask, which reports it through onError and so
            // onFailure.
            default:
                return false;
        }
    }
}
