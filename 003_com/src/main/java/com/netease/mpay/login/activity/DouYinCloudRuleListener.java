/*
 * Answers the mobile service rule prompt shown when a cloud login needs agreement. Agreeing sets
 * agreedToRules, so the retry carries it, then runs the login again with the original token and no
 * params. Showing the rule opens the mobile service rule and records a click; disagreeing does
 * nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.task.MobileServiceRulePrompt;
import com.netease.mpay.task.ServiceRuleDialogManager;
import com.netease.mpay.widget.Tracker;

class DouYinCloudRuleListener implements MobileServiceRulePrompt.Listener {

    final DouYinCloudLoginListener cloudListener;

    DouYinCloudRuleListener(final DouYinCloudLoginListener listener) {
        cloudListener = listener;
    }

    @Override
    public void onAgree() {
        cloudListener.panelListener.loginActivity.agreedToRules = true;
        cloudListener.panelListener.startDouYinCloudLogin(cloudListener.token, null);
    }

    @Override
    public void onDisagree() {
        // 用户不同意，啥也不做
    }

    @Override
    public void onShowRule() {
        cloudListener.panelListener.loginActivity.showRule(ServiceRuleDialogManager.RuleType.MOBILE_SERVICE_RULE);
        Tracker.getInstance().trackClick(cloudListener.panelListener.loginActivity.activity, "service_rule");
    }
}
