/*
 * Handles the MobileCheckTask result for a phone number typed on the panel. When the rule is
 * already agreed it opens the mobile login page, first switching the panel to its mobile page if
 * needed. When it is not, the mobile page shows a rule prompt, or the panel opens that page with
 * rule handling and no rule-URL action. Errors only show the message. A missing panel records a
 * failure in LoginStats and drops the result.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.MobileServiceRulePrompt;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.widget.LoginStats;

class MobileCheckCallback implements TaskCallback<MobileCheckResult> {

    final String phone;
    final LoginPanelListener panelListener;

    MobileCheckCallback(final LoginPanelListener listener, String phone) {
        panelListener = listener;
        this.phone = phone;
    }

    /**
     * Launches with the launch data, the phone, LOGIN mode and the check payload, using request
     * code 6.
     */
    final void openMobileLogin(MobileCheckResult payload) {
        ActivityLauncher.launch(panelListener.loginActivity.activity, ActivityLauncher.Page.MobileLoginActivity,
                new MobileLoginIntent(((LoginIntent) panelListener.loginActivity.intentData).getLaunchData(), phone, null,
                        MobileLoginIntent.Mode.LOGIN, payload), null,
                Integer.valueOf(6));
    }

    private void showMobileServiceRule(MobileCheckResult payload) {
        MobileServiceRulePrompt mobileServiceRuleTask = new MobileServiceRulePrompt(panelListener.loginActivity.activity,
                new MobileServiceRuleListener(this, payload));
        mobileServiceRuleTask.show();
    }

    @Override
    public void onFailure(TaskCallback.ErrorCode r, String errorStr) {
        panelListener.loginActivity.toast(errorStr);
    }

    @Override
    public void onResult(final MobileCheckResult payload) {
        if (panelListener.loginActivity.loginPanel == null) {
            // The stats timer was started in onMobileLogin, so this early exit still reports a
            // failure.
            LoginStats.report(1, 0);
            return;
        }

        if (payload.agreed) {
            if (panelListener.loginActivity.loginPanel.isOnMobilePage()) {
                openMobileLogin(payload);
            } else {
                panelListener.loginActivity.loginPanel.openMobilePage(() -> openMobileLogin(payload));
            }
        } else {
            // 未同意服务协议
            if (panelListener.loginActivity.loginPanel.isOnMobilePage()) {
                // Already on the mobile page, so only the rule prompt is shown; agreeing there
                // opens the login through MobileServiceRuleListener.
                showMobileServiceRule(payload);
            } else {
                panelListener.loginActivity.loginPanel.openMobilePageWithRule(() -> openMobileLogin(payload), false, true, null);
            }
        }
    }
}
