/*
 * Answers the rule prompt from Mobile2CheckCallback: agreeing opens the Mobile2 login page with
 * the saved check result, showing the rule opens that result's rule URL, and disagreeing leaves
 * the panel unchanged.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.Mobile2CheckResult;
import com.netease.mpay.task.MobileServiceRulePrompt;

class Mobile2ServiceRuleListener implements MobileServiceRulePrompt.Listener {

    final Mobile2CheckCallback mobile2CheckCallback;
    final Mobile2CheckResult response;

    Mobile2ServiceRuleListener(final Mobile2CheckCallback callback, Mobile2CheckResult response) {
        mobile2CheckCallback = callback;
        this.response = response;
    }

    @Override
    public void onAgree() {
        mobile2CheckCallback.openMobile2Login(response);
    }

    @Override
    public void onDisagree() {
        // 用户不同意
    }

    @Override
    public void onShowRule() {
        mobile2CheckCallback.acceptMobile2Rule(response);
    }
}
