/*
 * Handles the Mobile2CheckTask result for a phone number typed on the panel. When the rule is
 * already agreed it opens the Mobile2 login page, first switching the panel to its mobile page if
 * needed. When it is not, the mobile page shows a rule prompt, or the panel opens that page with
 * rule handling whose actions open the login or the rule URL. Errors only show the message, and a
 * missing panel drops the result.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.Mobile2LoginIntent;
import com.netease.mpay.intent.MobileLoginIntent;
import com.netease.mpay.server.response.Mobile2CheckResult;
import com.netease.mpay.task.MobileServiceRulePrompt;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.widget.Tracker;

class Mobile2CheckCallback implements TaskCallback<Mobile2CheckResult> {

    final String phone;
    final LoginPanelListener panelListener;

    Mobile2CheckCallback(final LoginPanelListener listener, String phone) {
        panelListener = listener;
        this.phone = phone;
    }

    /**
     * Launches with the launch data, the phone, LOGIN mode and the check payload, using request
     * code 6.
     */
    final void openMobile2Login(Mobile2CheckResult payload) {
        ActivityLauncher.launch(panelListener.loginActivity.activity, ActivityLauncher.Page.Mobile2LoginActivity,
                new Mobile2LoginIntent(((LoginIntent) panelListener.loginActivity.intentData).getLaunchData(), phone, null,
                        MobileLoginIntent.Mode.LOGIN, payload), null,
                Integer.valueOf(6));
    }

    /**
     * Opens the payload's rule URL and records a service-rule click; it is also the prompt's
     * show-rule action.
     */
    final void acceptMobile2Rule(Mobile2CheckResult payload) {
        panelListener.loginActivity.openUrl(payload.ruleUrl);
        Tracker.getInstance().trackClick(panelListener.loginActivity.activity, "service_rule");
    }

    private void showMobile2ServiceRule(Mobile2CheckResult payload) {
        MobileServiceRulePrompt mobile2ServiceRuleTask = new MobileServiceRulePrompt(panelListener.loginActivity.activity, new Mobile2ServiceRuleListener(this, payload));
        mobile2ServiceRuleTask.show();
    }

    @Override
    public void onFailure(TaskCallback.ErrorCode r, String errorStr) {
        panelListener.loginActivity.toast(errorStr);
    }

    @Override
    public void onResult(final Mobile2CheckResult payload) {
        if (panelListener.loginActivity.loginPanel == null) {
            return;
        }

        if (payload.agreed) {
            if (panelListener.loginActivity.loginPanel.isOnMobilePage()) {
                openMobile2Login(payload);
            } else {
                panelListener.loginActivity.loginPanel.openMobilePage(() -> openMobile2Login(payload));
            }
        } else {
            // 未同意服务协议
            if (panelListener.loginActivity.loginPanel.isOnMobilePage()) {
                showMobile2ServiceRule(payload);
            } else {
                // Arguments: the login action, false, true and the rule-URL action;
                // MobileCheckCallback passes null in the last place instead.
                panelListener.loginActivity.loginPanel.openMobilePageWithRule(() -> openMobile2Login(payload), false, true, () -> acceptMobile2Rule(payload));
            }
        }
    }
}
