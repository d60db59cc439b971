/*
 * Shows the number and the nickname of the account it is related to, and logs in to that account
 * at "/mpay/api/login/related" with the input's related token and check data.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchData;
import com.netease.mpay.intent.MobileRelatedLoginIntent;
import com.netease.mpay.task.LoginTask;

/**
 * The account that this device's number is related to: the user logs in to it.
 */
public class MobileRelatedLoginActivity extends FormLoginActivity {

    public MobileRelatedLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        return new MobileRelatedLoginIntent(intent);
    }

    @Override
    LaunchData launchData() {
        return ((MobileRelatedLoginIntent) intentData).launchData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // input is final and captured by the click lambda, so each tap logs in with the token the
        // page was opened with.
        final MobileRelatedLoginIntent input = (MobileRelatedLoginIntent) intentData;
        setForm(R.layout.netease_mpay__mobile_related_login);
        ((TextView) find(R.id.netease_mpay__name)).setText(
                activity.getString(R.string.netease_mpay__related_account, input.mobile, input.relatedNickname));
        // Nothing is read from the form; the login's only inputs come from the Intent.
        find(R.id.netease_mpay__login).setOnClickListener(v -> login("/mpay/api/login/related",
                LoginTask.params("related_token", input.relatedToken, "check_data", input.check.checkData)));
    }
}
