// Stand-in for the music service's sign-in SDK: builds the Intent of the sign-in screen
// (SignInActivity) and reads the token from the Intent that the screen finishes with.
package com.apple.android.sdk.authentication;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AuthenticationManager {
    private final Context context;

    AuthenticationManager(Context context) {
        this.context = context;
    }

    public IntentBuilder createIntentBuilder(String developerToken) {
        return new IntentBuilder(context, developerToken);
    }

    /** The sign-in screen's result; null (the screen was left) is a cancelled sign-in. */
    public TokenResult handleTokenResult(Intent data) {
        if (data == null) {
            return new TokenResult(null, SignInActivity.ERROR_USER_CANCELLED);
        }
        return new TokenResult(data.getStringExtra(SignInActivity.EXTRA_MUSIC_USER_TOKEN),
                data.getStringExtra(SignInActivity.EXTRA_ERROR));
    }

    public static class IntentBuilder {
        private final Context context;
        private final String developerToken;

        IntentBuilder(Context context, String developerToken) {
            this.context = context;
            this.developerToken = developerToken;
        }

        /** The stand-in's screen has no start screen; it signs in at once. */
        public IntentBuilder setHideStartScreen(boolean hideStartScreen) {
            return this;
        }

        /** Campaign parameters: the stand-in reports to no one. */
        public IntentBuilder setCustomParams(Map<String, String> customParams) {
            return this;
        }

        public IntentBuilder setContextId(String contextId) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, SignInActivity.class);
            intent.putExtra(SignInActivity.EXTRA_DEVELOPER_TOKEN, developerToken);
            return intent;
        }
    }
}
