/*
 * Holds a login's account id, token, nickname, login type, token state and mobile, read from the
 * server's JSON or from a Bundle, and can write them to a Bundle.
 */
package com.netease.mpay.server.response;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * A login's answer from the account server: the account, its token and how it logged in.
 */
public class AuthResult {
    public final String accountId;
    public final String token;
    public final String nickname;
    public final int platform;
    public final int tokenState;
    public final String mobile;

    public AuthResult(JSONObject data) {
        accountId = data.optString("account_id");
        token = data.optString("token");
        nickname = data.optString("nickname");
        platform = data.optInt("login_type");
        tokenState = data.optInt("token_state");
        // mobile falls back to null when absent, unlike the other strings, which optString turns
        // into "".
        mobile = data.optString("mobile", null);
    }

    public AuthResult(Bundle extras) {
        // Bundle getters give null for a missing string and 0 for a missing int.
        accountId = extras.getString("account_id");
        token = extras.getString("token");
        nickname = extras.getString("nickname");
        platform = extras.getInt("login_type");
        tokenState = extras.getInt("token_state");
        mobile = extras.getString("mobile");
    }

    public void writeTo(Bundle extras) {
        extras.putString("account_id", accountId);
        extras.putString("token", token);
        extras.putString("nickname", nickname);
        extras.putInt("login_type", platform);
        extras.putString("mobile", mobile);
    }
}
