/*
 * Answers the rule prompt from MobileCheckCallback: agreeing opens the mobile login page with the
 * saved check result, showing the rule opens the mobile service rule and records a click, and
 * disagreeing leaves the panel unchanged.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.MobileServiceRulePrompt;
import com.netease.mpay.task.ServiceRuleDialogManager;
import com.netease.mpay.widget.Tracker;

class MobileServiceRuleListener implements MobileServiceRulePrompt.Listener {

    final MobileCheckCallback mobileCheckCallback;
    final MobileCheckResult response;

    MobileServiceRuleListener(final MobileCheckCallback callback, MobileCheckResult response) {
        mobileCheckCallback = callback;
        this.response = response;
    }

    @Override
    public void onAgree() {
        mobileCheckCallback.openMobileLogin(response);
    }

    @Override
    public void onDisagree() {
        // 用户不同意
    }

    @Override
    public void onShowRule() {
        mobileCheckCallback.panelListener.loginActivity.showRule(ServiceRuleDialogManager.RuleType.MOBILE_SERVICE_RULE);
        Tracker.getInstance().trackClick(mobileCheckCallback.panelListener.loginActivity.activity, "service_rule");
    }
}
