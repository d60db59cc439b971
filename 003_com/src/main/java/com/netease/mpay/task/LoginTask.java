/*
 * The base login at the account server, used by every login task here. The constructor fixes the
 * path, the params and the callback, and params copies them into the request body after
 * client_info. On CODE_OK the answer becomes an AccountRecord saved for the channel before
 * onSuccess runs. Any other code is first offered to onAnswer, and onError gets it only if
 * onAnswer declines.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.base.ServerTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A login at the account server: on success the account is saved as the one logged in on the
 * channel, then the callback gets its token. Answers other than success and failure go to onAnswer.
 */
public class LoginTask extends ServerTask {
    public interface Callback {
        void onError(TaskCallback.ErrorCode error, String msg);

        void onSuccess(String token, AuthResult result);
    }

    private final String path;
    private final JSONObject params;
    private final String clientInfo;
    private final Callback callback;

    public LoginTask(Activity activity, String gameId, String channel, String clientInfo, String path,
                     JSONObject params, Callback callback) {
        super(activity, gameId, channel);
        this.path = path;
        this.params = params;
        this.clientInfo = clientInfo;
        this.callback = callback;
    }

    @Override
    protected String path() {
        return path;
    }

    @Override
    protected void params(JSONObject body) throws JSONException {
        // A null clientInfo leaves the key out. A param with the key client_info would overwrite
        // this one, since it is put later.
        body.put("client_info", clientInfo);
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            body.put(key, params.get(key));
        }
    }

    @Override
    protected void onResponse(int code, String msg, JSONObject data) {
        if (code == CODE_OK) {
            AuthResult auth = new AuthResult(data);
            AccountRecord account = new AccountRecord();
            account.id = auth.accountId;
            account.token = auth.token;
            account.name = auth.nickname;
            account.mobile = auth.mobile;
            account.platform = auth.platform;
            account.tokenState = auth.tokenState;
            account.active = true;
            // expire_at is read from the raw data, and is 0 when absent.
            account.expireAt = data.optLong("expire_at");
            // Saved before the callback runs, so the callback can read the account from the store.
            new LoginDataStore(activity, gameId).accounts().save(account, channel, true);
            callback.onSuccess(auth.token, auth);
        } else if (!onAnswer(code, msg, data)) {
            callback.onError(TaskCallback.ErrorCode.of(code), msg);
        }
    }

    /** An answer that is neither success nor failure; true when this task takes it. */
    protected boolean onAnswer(int code, String msg, JSONObject data) {
        return false;
    }

    /** Params of a request. */
    public static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            // Keys and values alternate: params("user", "a", "password", "b") puts two entries. A
            // JSONException from put is rethrown unchecked.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return params;
    }
}
