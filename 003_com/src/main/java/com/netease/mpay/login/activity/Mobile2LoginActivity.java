/*
 * Phone login page that keeps MobileLoginActivity's form, code sending and login, and differs only
 * in reading its Intent as a Mobile2LoginIntent, which input() then casts to MobileLoginIntent.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.Mobile2LoginIntent;

/**
 * Phone login of the second kind (platform 14).
 */
public class Mobile2LoginActivity extends MobileLoginActivity {

    public Mobile2LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return new Mobile2LoginIntent(intent);
    }
}
