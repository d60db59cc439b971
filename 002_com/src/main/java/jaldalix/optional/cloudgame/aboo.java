package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Opens frontier channels.
 */
public final class aboo {
    private aboo() {
    }

    /**
     * Registers the channel and starts connecting it; the listener hears its events and messages.
     */
    public static abor a(Context context, aboz info, abpk listener) {
        abor channel = new abor(info, listener);
        channel.connect();
        return channel;
    }
}
