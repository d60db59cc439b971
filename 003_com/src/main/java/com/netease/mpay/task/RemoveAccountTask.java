package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.task.base.ServerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a saved account off this device (logoutOnly: its record stays, with no token) and ends its
 * token at the server.
 */
public class RemoveAccountTask extends ServerTask {
    private final AccountRecord account;
    private final boolean logoutOnly;

    public RemoveAccountTask(Activity activity, String gameId, String channel, AccountRecord account, boolean logoutOnly) {
        super(activity, gameId, channel);
        this.account = account;
        this.logoutOnly = logoutOnly;
    }

    @Override
    public void execute() {
        LoginDataStore store = new LoginDataStore(activity, gameId);
        store.accounts().logout(account.id, channel);
        if (!logoutOnly) {
            store.accounts().remove(account.id);
        }
        if (account.token != null) {
            super.execute();
        }
    }

    @Override
    protected String path() {
        return "/mpay/api/logout";
    }

    @Override
    protected void params(JSONObject params) throws JSONException {
        params.put("account_id", account.id);
        params.put("token", account.token);
    }

    @Override
    protected void onResponse(int code, String msg, JSONObject data) {
        // the account is off this device whatever the server says
    }
}
