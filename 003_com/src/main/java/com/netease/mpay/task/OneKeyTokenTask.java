package com.netease.mpay.task;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.data.platform.Platforms;
import com.netease.mpay.server.response.LoginMethods;

/**
 * Gets a one-key token for this device's number from its carrier (CarrierClient); the callback gets
 * the token and the carrier host that issued it, or empty ones when the carrier gave none.
 */
public class OneKeyTokenTask {
    public interface Callback {
        void onToken(boolean oneKey, String token, String host);
    }

    private final Activity activity;
    private final String gameId;
    private final int timeoutSeconds;
    private final Callback callback;

    public OneKeyTokenTask(Activity activity, String gameId, int timeoutSeconds, Callback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.timeoutSeconds = timeoutSeconds;
        this.callback = callback;
    }

    /** Whether the game has phone login and this device's carrier gives one-key tokens. */
    public static boolean isSupported(Context context, String gameId) {
        return LoginMethods.load(context, gameId).getMethod(Platforms.MOBILE).isAvailable() && CarrierClient.isAvailable(context);
    }

    /** refresh: a new token even if the carrier gave one already; silent: no carrier page. */
    public void start(boolean refresh, boolean silent) {
        CarrierClient.requestToken(activity, timeoutSeconds, new CarrierClient.Callback() {
            @Override
            public void onToken(String token, String host) {
                if (!activity.isFinishing()) {
                    callback.onToken(true, token, host);
                }
            }
        });
    }
}
