/*
 * Builds its login body late. The constructor passes no params; the auth code and migration choice
 * are set through setToken and setParams and read when the request body is built. Success goes
 * through LoginTask's saving, while migration offers and service rules go to their own callbacks.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.MigrateCenter;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the video app's auth code (token). The server may offer to migrate the account
 * (MigrateCenter keeps the offer); the login is then made again with the option taken (Params) and
 * an empty token.
 */
public class DouYinLoginTask extends LoginTask {
    public interface Callback {
        void onFailure(TaskCallback.ErrorCode error, String msg);

        void onMigrate(MigrateInfo info);

        void onSuccess(String msgId, AuthResult auth);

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

    private final Callback douYinCallback;
    private String token;
    private Params migrateParams;

    public DouYinLoginTask(Activity activity, String gameId, String channel, String clientInfo, final Callback callback) {
        // An empty params object, so LoginTask adds only client_info and the override below adds
        // the rest.
        super(activity, gameId, channel, clientInfo, "/mpay/api/login/douyin", new JSONObject(), new LoginTask.Callback() {
            @Override
            public void onError(TaskCallback.ErrorCode error, String msg) {
                callback.onFailure(error, msg);
            }

            @Override
            public void onSuccess(String token, AuthResult result) {
                callback.onSuccess(token, result);
            }
        });
        this.douYinCallback = callback;
    }

    /**
     * Returns this so setters chain. It must be called before the body is built, since params
     * reads the field at that point.
     */
    public DouYinLoginTask setToken(String token) {
        this.token = token;
        return this;
    }

    public DouYinLoginTask setParams(Params params) {
        this.migrateParams = params;
        return this;
    }

    @Override
    protected void params(JSONObject body) throws JSONException {
        // super.params runs first so client_info is in the body. A null token puts a null value,
        // which org.json leaves out of the body.
        super.params(body);
        body.put("code", token);
        // Without Params only the code is sent. With them, a retry after an offer sends week and
        // migrate_token alongside.
        if (migrateParams != null) {
            body.put("week", migrateParams.week);
            body.put("migrate_token", migrateParams.migrateToken);
        }
    }

    @Override
    protected boolean onAnswer(int code, String msg, JSONObject data) {
        if (code == CODE_MIGRATE) {
            MigrateInfo info = new MigrateInfo(data);
            MigrateCenter.getInstance().set(info, data.optString("migrate_token"));
            douYinCallback.onMigrate(info);
            return true;
        }
        if (code == CODE_SERVICE_RULE) {
            // The server's message goes on as the rule text, with the page's url, empty if absent.
            douYinCallback.onServiceRule(msg, data.optString("url"));
            return true;
        }
        return false;
    }
}
