/*
 * Sends the user and password to the account login path; saving the account and calling back work
 * as in LoginTask.
 */
package com.netease.mpay.task;

import android.app.Activity;

/**
 * Logs in with an account and its password.
 */
public class AccountLoginTask extends LoginTask {

    public AccountLoginTask(Activity activity, String gameId, String channel, String clientInfo, String user,
                            String password, Callback callback) {
        super(activity, gameId, channel, clientInfo, "/mpay/api/login/account",
                params("user", user, "password", password), callback);
    }
}
