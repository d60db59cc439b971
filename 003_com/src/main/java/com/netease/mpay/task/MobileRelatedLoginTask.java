/*
 * Posts one_key, the number or one-key token, and a timeout in seconds to the related-mobile login
 * path. Success saves the account through LoginTask. A related answer goes to onRelated and saves
 * nothing, since only CODE_OK saves.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.server.response.RelatedAccountResult;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * Logs in with this device's number (mobile: the one-key token when oneKey). When the number is
 * related to another account, the server names it instead (onRelated).
 */
public class MobileRelatedLoginTask extends LoginTask {
    public interface Callback {
        void onFailure(TaskCallback.ErrorCode error, String msg);

        void onSuccess(String msgId, AuthResult auth);

        void onRelated(RelatedAccountResult result);
    }

    private final Callback relatedCallback;

    public MobileRelatedLoginTask(Activity activity, String gameId, String channel, String clientInfo, boolean oneKey,
                                  String mobile, int timeoutSeconds, final Callback callback) {
        super(activity, gameId, channel, clientInfo, "/mpay/api/login/mobile_related",
                params("one_key", oneKey, "mobile", mobile, "timeout", timeoutSeconds), new LoginTask.Callback() {
                    @Override
                    public void onError(TaskCallback.ErrorCode error, String msg) {
                        callback.onFailure(error, msg);
                    }

                    @Override
                    public void onSuccess(String token, AuthResult result) {
                        // The login token is passed on as the argument this Callback names msgId.
                        callback.onSuccess(token, result);
                    }
                });
        this.relatedCallback = callback;
    }

    @Override
    protected boolean onAnswer(int code, String msg, JSONObject data) {
        // Returning true keeps LoginTask from also calling onFailure for this code.
        if (code == CODE_RELATED) {
            relatedCallback.onRelated(new RelatedAccountResult(data));
            return true;
        }
        return false;
    }
}
