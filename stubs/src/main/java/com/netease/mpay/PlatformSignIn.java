// Stand-in for the other platforms' login SDKs of the account SDK (the video app's authorization): the
// platform's user signed in on this device (one per device, by its Android id) authorizes the game at
// once; the code names that user to the account server, whose stand-in takes it as is.
package com.netease.mpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class PlatformSignIn {
    public interface Callback {
        /** code: the authorization code, null when the user did not authorize. */
        void onSignIn(String code);
    }

    private PlatformSignIn() {
    }

    public static void signIn(Activity activity, int platform, final Callback callback) {
        final String code = platform + ":" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSignIn(code));
    }
}
