// Stand-in for the music service's sign-in SDK: the outcome of a sign-in, a Music-User-Token or an
// error.
package com.apple.android.sdk.authentication;

public class TokenResult {
    private final String musicUserToken;
    private final String error;

    TokenResult(String musicUserToken, String error) {
        this.musicUserToken = musicUserToken;
        this.error = musicUserToken == null || musicUserToken.isEmpty()
                ? (error == null ? SignInActivity.ERROR_TOKEN_FETCH : error) : null;
    }

    public boolean isError() {
        return error != null;
    }

    public String getMusicUserToken() {
        return musicUserToken;
    }

    public String getError() {
        return error;
    }
}
