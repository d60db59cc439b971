/*
 * A successful login result whose constructor copies the account id, platform and token state out
 * of the AuthResult. The extras round trip writes msg_id, token_state and the AuthResult, then
 * rebuilds the AuthResult and derives accountId and loginType from it again.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.server.response.AuthResult;

/**
 * A login that succeeded: the account, its token and how it logged in.
 */
public class LoginSuccessEvent extends LoginEvent {
    public String msgId;
    public AuthResult auth;
    public String accountId;
    public int loginType;
    public int tokenState;

    /**
     * No-argument form for LoginEvent.from, which then calls readFrom.
     */
    LoginSuccessEvent() {
    }

    public LoginSuccessEvent(String msgId, AuthResult auth) {
        this.msgId = msgId;
        this.auth = auth;
        this.accountId = auth.accountId;
        this.loginType = auth.platform;
        this.tokenState = auth.tokenState;
    }

    @Override
    public int resultCode() {
        return Activity.RESULT_OK;
    }

    @Override
    protected void writeTo(Bundle extras) {
        extras.putString("msg_id", msgId);
        extras.putInt("token_state", tokenState);
        auth.writeTo(extras);
    }

    @Override
    protected void readFrom(Bundle extras) {
        msgId = extras.getString("msg_id");
        auth = new AuthResult(extras);
        accountId = auth.accountId;
        loginType = auth.platform;
        // tokenState comes from its own key, not from the rebuilt AuthResult.
        tokenState = extras.getInt("token_state");
    }
}
