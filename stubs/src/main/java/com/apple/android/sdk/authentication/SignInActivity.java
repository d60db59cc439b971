// Stand-in for the music service's sign-in screen: signs the device's account in for the
// developer token of its Intent and finishes with that account's Music-User-Token (made once per
// developer token and kept), or with an error when the Intent carries no developer token.
package com.apple.android.sdk.authentication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.UUID;

public class SignInActivity extends Activity {
    static final String EXTRA_DEVELOPER_TOKEN = "developer_token";
    static final String EXTRA_MUSIC_USER_TOKEN = "music_user_token";
    static final String EXTRA_ERROR = "error";
    static final String ERROR_USER_CANCELLED = "USER_CANCELLED";
    static final String ERROR_TOKEN_FETCH = "TOKEN_FETCH_ERROR";
    static final String ERROR_DEVELOPER_TOKEN = "DEVELOPER_TOKEN_MISSING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        String developerToken = getIntent().getStringExtra(EXTRA_DEVELOPER_TOKEN);
        Intent result = new Intent();
        if (TextUtils.isEmpty(developerToken)) {
            text.setText("Music sign-in failed: no developer token");
            result.putExtra(EXTRA_ERROR, ERROR_DEVELOPER_TOKEN);
            setResult(RESULT_CANCELED, result);
        } else {
            SharedPreferences accounts = getSharedPreferences("music_sign_in", MODE_PRIVATE);
            String key = "user_token_" + Integer.toHexString(developerToken.hashCode());
            String token = accounts.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                accounts.edit().putString(key, token).apply();
            }
            text.setText("Signed in to the music service");
            result.putExtra(EXTRA_MUSIC_USER_TOKEN, token);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
