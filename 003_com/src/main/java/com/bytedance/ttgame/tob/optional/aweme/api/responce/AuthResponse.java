package com.bytedance.ttgame.tob.optional.aweme.api.responce;

/**
 * The answer to an authorization: the auth code on success (errorCode 0), else the error.
 */
public class AuthResponse {
    /** errorCode of an authorization the user cancelled. */
    public static final int ERROR_CODE_CANCEL = -2;

    public String authCode;
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == ERROR_CODE_CANCEL;
    }

    @Override
    public String toString() {
        return "AuthResponse{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", authCode=" + authCode + "}";
    }
}
