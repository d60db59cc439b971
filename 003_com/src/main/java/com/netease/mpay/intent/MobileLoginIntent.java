/*
 * Carries a phone login's launch data, number, tip, mode and the server's check result through
 * Intent extras. writeTo and the Bundle constructor use the same keys, and subclasses override
 * loginPath to post to another server path.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.MobileCheckResult;

/**
 * The phone login page's input: the number, checked by the account server.
 */
public class MobileLoginIntent extends IntentData {
    public enum Mode { LOGIN }

    public final LaunchData launchData;
    public final String mobile;
    public final String tip;
    public final Mode mode;
    public final MobileCheckResult check;

    public MobileLoginIntent(LaunchData launchData, String mobile, String tip, Mode mode, MobileCheckResult check) {
        this.launchData = launchData;
        this.mobile = mobile;
        this.tip = tip;
        this.mode = mode;
        this.check = check;
    }

    public MobileLoginIntent(Intent intent) {
        this(intent.getExtras());
    }

    MobileLoginIntent(Bundle extras) {
        // mode must be in the extras, since Mode.valueOf gets the stored name; writeTo always
        // stores it.
        this(new LaunchData(extras), extras.getString("mobile"), extras.getString("tip"),
                Mode.valueOf(extras.getString("mode")), MobileCheckResult.from(extras));
    }

    /** The server's login path for this kind of phone account. */
    public String loginPath() {
        // Mobile2LoginIntent returns its own path here.
        return "/mpay/api/login/mobile";
    }

    @Override
    protected void writeTo(Bundle extras) {
        launchData.writeTo(extras);
        extras.putString("mobile", mobile);
        extras.putString("tip", tip);
        extras.putString("mode", mode.name());
        check.writeTo(extras);
    }
}
