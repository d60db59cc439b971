package com.netease.mpay.data.model;

import android.text.TextUtils;

import com.netease.mpay.data.platform.Platforms;

/**
 * Rules on saved accounts.
 */
public final class AccountRules {
    private AccountRules() {
    }

    /** A phone account, or one with a bound mobile, logs in again by its mobile. */
    public static boolean requiresMobile(AccountRecord account) {
        return account.platform == Platforms.MOBILE || account.platform == Platforms.MOBILE2
                || !TextUtils.isEmpty(account.mobile);
    }
}
