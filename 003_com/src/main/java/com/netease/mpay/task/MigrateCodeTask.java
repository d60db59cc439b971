package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.migrate.VerifyInfo;
import com.netease.mpay.task.base.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to text a code to the mobile of a cloud login's account (token: the migrate token).
 * The server may ask for a check first.
 */
public class MigrateCodeTask extends ServerTask {
    public interface Callback {
        void onCodeFailed(String msg);

        void onVerifyRequired(String weak, VerifyInfo verify);

        void onCodeSent();
    }

    private final String token;
    private final Callback callback;

    public MigrateCodeTask(Activity activity, String gameId, String channel, String token, Callback callback) {
        super(activity, gameId, channel);
        this.token = token;
        this.callback = callback;
    }

    @Override
    protected String path() {
        return "/mpay/api/douyin_cloud/code";
    }

    @Override
    protected void params(JSONObject params) throws JSONException {
        params.put("migrate_token", token);
    }

    @Override
    protected void onResponse(int code, String msg, JSONObject data) {
        if (code == CODE_OK) {
            callback.onCodeSent();
        } else if (code == CODE_VERIFY_REQUIRED) {
            callback.onVerifyRequired(data.optString("weak"), new VerifyInfo(data));
        } else {
            callback.onCodeFailed(msg);
        }
    }
}
