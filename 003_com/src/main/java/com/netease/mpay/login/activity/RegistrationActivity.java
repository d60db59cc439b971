/*
 * Registration page: its button checks the mail address with AccountFormat and checks that a
 * password was typed, then registers and logs in with one request to "/mpay/api/register". Its
 * input is the plain LaunchData.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AccountFormat;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LaunchData;
import com.netease.mpay.task.LoginTask;

/**
 * Registers an account (a mail address and its password) and logs in with it.
 */
public class RegistrationActivity extends FormLoginActivity {

    public RegistrationActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData createIntentData(Intent intent) {
        // The page needs no input of its own, so launchData() returns this object itself.
        return new LaunchData(intent.getExtras());
    }

    @Override
    LaunchData launchData() {
        return (LaunchData) intentData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setForm(R.layout.netease_mpay__registration);
        find(R.id.netease_mpay__register).setOnClickListener(v -> {
            String user = text(R.id.netease_mpay__user);
            String password = text(R.id.netease_mpay__password);
            // The address is checked before the password and only the first problem is shown;
            // text() trims both fields, so a password of spaces alone counts as empty.
            if (!AccountFormat.isValid(user)) {
                toast(AccountFormat.formatError(activity, launchData().gameId, R.string.netease_mpay__login_err_format_template, 1));
            } else if (TextUtils.isEmpty(password)) {
                toast(activity.getString(R.string.netease_mpay__login_input_login_password));
            } else {
                login("/mpay/api/register", LoginTask.params("user", user, "password", password));
            }
        });
    }
}
