/*
 * Posts the migrate token and week to the cloud bind path, and reports through its own Callback by
 * adapting LoginTask's success and error to it. A migration answer is stored in MigrateCenter and
 * sent to onMigrate.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.MigrateCenter;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * Finishes a cloud login whose account had its mobile verified: token is the server's migrate token,
 * week the code the mobile received (null after a verify dialog).
 */
public class DouYinCloudBindTask extends LoginTask {
    public interface Callback {
        void onFailure(TaskCallback.ErrorCode error, String msg);

        void onMigrate(MigrateInfo info);

        void onSuccess(String msg, AuthResult auth);
    }

    private final Callback bindCallback;

    public DouYinCloudBindTask(Activity activity, String gameId, String channel, String clientInfo, String token,
                               String week, final Callback callback) {
        super(activity, gameId, channel, clientInfo, "/mpay/api/douyin_cloud/bind",
                params("migrate_token", token, "week", week), new LoginTask.Callback() {
                    @Override
                    public void onError(TaskCallback.ErrorCode error, String msg) {
                        callback.onFailure(error, msg);
                    }

                    @Override
                    public void onSuccess(String token, AuthResult result) {
                        // The login token from LoginTask arrives as the first argument, which this
                        // Callback names msg.
                        callback.onSuccess(token, result);
                    }
                });
        this.bindCallback = callback;
    }

    @Override
    protected boolean onAnswer(int code, String msg, JSONObject data) {
        // The offer goes into MigrateCenter before onMigrate runs, so the callback can read it
        // from there. Returning true keeps onError from being called for this code.
        if (code == CODE_MIGRATE) {
            MigrateInfo info = new MigrateInfo(data);
            MigrateCenter.getInstance().set(info, data.optString("migrate_token"));
            bindCallback.onMigrate(info);
            return true;
        }
        return false;
    }
}
