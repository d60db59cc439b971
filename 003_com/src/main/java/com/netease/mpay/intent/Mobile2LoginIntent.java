package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.Mobile2CheckResult;

/**
 * The input of the second kind of phone login (platform 14), checked with its own rules.
 */
public class Mobile2LoginIntent extends MobileLoginIntent {

    public Mobile2LoginIntent(LaunchData launchData, String mobile, String tip, Mode mode, Mobile2CheckResult check) {
        super(launchData, mobile, tip, mode, check);
    }

    public Mobile2LoginIntent(Intent intent) {
        super(intent);
    }

    @Override
    public String loginPath() {
        return "/mpay/api/login/mobile2";
    }
}
