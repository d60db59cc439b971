/*
 * Receives the result of the username and password login started by
 * LoginPanelListener.onAccountLogin. On error it records a failure in LoginStats, shows the
 * message and calls the page's onFailed so the page can take input again. On success it records
 * the success and finishes the login activity with a LoginSuccessEvent built from the returned id
 * and auth result.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginSuccessEvent;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.LoginTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.page.AccountLoginPage;
import com.netease.mpay.widget.LoginStats;

class CredentialLoginListener implements LoginTask.Callback {

    final AccountLoginPage.Callback callback;
    final LoginPanelListener panelListener;

    CredentialLoginListener(final LoginPanelListener listener, AccountLoginPage.Callback callback) {
        panelListener = listener;
        this.callback = callback;
    }

    @Override
    public void onError(TaskCallback.ErrorCode r, String msgStr) {
        LoginStats.report(1, 0);
        panelListener.loginActivity.toast(msgStr);
        callback.onFailed();
    }

    @Override
    public void onSuccess(String msgId, AuthResult sdkAuth) {
        LoginStats.report(0, 0);
        panelListener.loginActivity.finishWithResult(new LoginSuccessEvent(msgId, sdkAuth));
    }
}
