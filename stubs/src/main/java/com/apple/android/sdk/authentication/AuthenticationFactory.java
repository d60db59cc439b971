// Stand-in for the music service's sign-in SDK (com.apple.android.sdk.authentication): the sign-in
// runs in this app's SignInActivity, which returns a Music-User-Token for the developer token.
package com.apple.android.sdk.authentication;

import android.content.Context;

public final class AuthenticationFactory {
    private AuthenticationFactory() {
    }

    public static AuthenticationManager createAuthenticationManager(Context context) {
        return new AuthenticationManager(context);
    }
}
