package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.data.model.AccountRecord;

import org.json.JSONObject;

/**
 * Logs a saved account in with its token; refresh: the server gives a new token. The server may
 * ask for the account to bind first.
 */
public class AccountTokenLoginTask extends LoginTask {
    public interface BindCallback {
        void onBindRequired();
    }

    private final BindCallback bindCallback;

    public AccountTokenLoginTask(Activity activity, String gameId, String channel, AccountRecord account,
                                 boolean refresh, Callback callback, BindCallback bindCallback) {
        super(activity, gameId, channel, null, "/mpay/api/login/token",
                params("account_id", account.id, "token", account.token, "refresh", refresh), callback);
        this.bindCallback = bindCallback;
    }

    @Override
    protected boolean onAnswer(int code, String msg, JSONObject data) {
        if (code == CODE_BIND_REQUIRED) {
            bindCallback.onBindRequired();
            return true;
        }
        return false;
    }
}
