/*
 * Handles MobileRelatedLoginTask replies. Failure records it in LoginStats, shows the message and
 * resets the panel's related-login view. Success records it and hands the result to
 * deliverLoginResult. A related-account reply opens the related-login page instead of finishing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.intent.MobileRelatedLoginIntent;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.server.response.RelatedAccountResult;
import com.netease.mpay.task.MobileRelatedLoginTask;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.widget.LoginStats;

class MobileRelatedLoginListener implements MobileRelatedLoginTask.Callback {

    final LoginPanelListener panelListener;

    MobileRelatedLoginListener(final LoginPanelListener listener) {
        panelListener = listener;
    }

    @Override
    public void onFailure(TaskCallback.ErrorCode r, String errInfo) {
        LoginStats.report(1, 0);
        panelListener.loginActivity.toast(errInfo);
        panelListener.loginActivity.loginPanel.resetRelatedLogin();
    }

    @Override
    public void onSuccess(String msgId, AuthResult sdkAuth) {
        LoginStats.report(0, 0);
        panelListener.loginActivity.deliverLoginResult(msgId, sdkAuth);
    }

    @Override
    public void onRelated(RelatedAccountResult payload) {
        // Builds a check result from the reply's check data with both flags true, wrapped with the
        // phone, related token, nickname and avatar, and launched with request code 1.
        MobileCheckResult loginCheckPayload = new MobileCheckResult(payload.checkData, true, true);
        ActivityLauncher.launch(panelListener.loginActivity.activity, ActivityLauncher.Page.MobileRelatedLoginActivity,
                new MobileRelatedLoginIntent(new MobileLoginIntent(((LoginIntent) panelListener.loginActivity.intentData).getLaunchData(), payload.mobile, null,
                        MobileLoginIntent.Mode.LOGIN, loginCheckPayload), payload.relatedToken, payload.relatedNickname, payload.relatedAvatar),
                null, Integer.valueOf(1));
    }
}
