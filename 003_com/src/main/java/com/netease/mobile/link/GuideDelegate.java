package com.netease.mobile.link;

import android.text.TextUtils;

/** Decides at a login whether to guide the player to link a mobile; the account SDK may set its own. */
public interface GuideDelegate {
    void checkGuideInLogin(GuideInLoginCallback callback);

    /** Guides only an account with no linked mobile. */
    GuideDelegate UNBOUND_ONLY = new GuideDelegate() {
        @Override
        public void checkGuideInLogin(GuideInLoginCallback callback) {
            LinkAccount account = LinkSession.getInstance().account;
            if (account != null && TextUtils.isEmpty(account.linkMobile)) {
                callback.onGuide();
            } else {
                callback.onSkip();
            }
        }
    };
}
