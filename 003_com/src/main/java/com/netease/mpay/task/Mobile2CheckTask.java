/*
 * Runs MobileCheckTask's check against the mobile2 path with the same body, and makes the result a
 * Mobile2CheckResult.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.response.Mobile2CheckResult;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.base.TaskCallback;

import org.json.JSONObject;

/**
 * Checks a number for the second kind of phone login; its answer names the rules' page.
 */
public class Mobile2CheckTask extends MobileCheckTask {

    public Mobile2CheckTask(Activity activity, String gameId, String channel, String mobile, boolean forBind,
                            final TaskCallback<Mobile2CheckResult> callback) {
        super(activity, gameId, channel, mobile, forBind, new TaskCallback<MobileCheckResult>() {
            @Override
            public void onFailure(ErrorCode error, String message) {
                callback.onFailure(error, message);
            }

            @Override
            public void onResult(MobileCheckResult result) {
                // The cast holds because result below gives a Mobile2CheckResult, and
                // MobileCheckTask builds its result through that method.
                callback.onResult((Mobile2CheckResult) result);
            }
        });
    }

    @Override
    protected String path() {
        return "/mpay/api/mobile2/check";
    }

    @Override
    protected MobileCheckResult result(JSONObject data) {
        // Adds rule_url to the parent's fields.
        return new Mobile2CheckResult(data);
    }
}
