package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.base.ServerTask;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a phone number before its login: the server says whether the service rules are agreed
 * (the user agreed them on this device, or the number did before) and gives the check data.
 */
public class MobileCheckTask extends ServerTask {
    private final String mobile;
    private final boolean forBind;
    private final TaskCallback<MobileCheckResult> callback;

    public MobileCheckTask(Activity activity, String gameId, String channel, String mobile, boolean forBind,
                           TaskCallback<MobileCheckResult> callback) {
        super(activity, gameId, channel);
        this.mobile = mobile;
        this.forBind = forBind;
        this.callback = callback;
    }

    @Override
    protected String path() {
        return "/mpay/api/mobile/check";
    }

    @Override
    protected void params(JSONObject params) throws JSONException {
        params.put("mobile", mobile);
        params.put("for_bind", forBind);
        params.put("agreed", new LoginDataStore(activity, gameId).settings().getRuleAgreement().state == 1);
    }

    @Override
    protected void onResponse(int code, String msg, JSONObject data) {
        if (code == CODE_OK) {
            callback.onResult(result(data));
        } else {
            callback.onFailure(TaskCallback.ErrorCode.of(code), msg);
        }
    }

    /** The check result of the server's data. */
    protected MobileCheckResult result(JSONObject data) {
        return new MobileCheckResult(data);
    }
}
