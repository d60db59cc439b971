package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * The channel's settings: whether it is enabled (WsChannelConfig) and how closed sockets retry.
 */
public class WsSettings {
    private final Context context;

    public WsSettings(Context context) {
        this.context = context;
    }

    boolean isEnabled() {
        return WsChannelConfig.getInstance(context).isEnabled();
    }

    RetryPolicy newRetryPolicy() {
        return new RetryTimesPolicy(context);
    }
}
