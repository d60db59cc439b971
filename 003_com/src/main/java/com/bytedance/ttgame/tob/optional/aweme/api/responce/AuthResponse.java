package com.bytedance.ttgame.tob.optional.aweme.api.responce;

/**
 * The answer to an authorization: the auth code on success (errorCode 0), else the error.
 */
public class AuthResponse {
    public String authCode;
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
