/*
 * Reads one boolean from a private SharedPreferences file, opened once through the application
 * context by a lazily built singleton; a missing key counts as enabled.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the app's frontier channel is enabled: the preference "enabled" of "ws_channel_config",
 * on unless set off.
 */
public final class WsChannelConfig {
    static final String PREFS = "ws_channel_config";
    static final String KEY_ENABLED = "enabled";
    private static volatile WsChannelConfig instance;

    private final SharedPreferences prefs;

    private WsChannelConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile instance: the first caller's context fixes the
     * preferences, and later contexts are ignored.
     */
    public static WsChannelConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (WsChannelConfig.class) {
                if (instance == null) {
                    instance = new WsChannelConfig(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, true);
    }
}
