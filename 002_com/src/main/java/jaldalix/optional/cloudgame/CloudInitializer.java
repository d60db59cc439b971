package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Sets up the plug-in's cloud session: the application context that its helpers fall back on.
 */
public final class CloudInitializer {
    private static final CloudInitializer INSTANCE = new CloudInitializer();

    private CloudInitializer() {
    }

    public static CloudInitializer inst() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            AppContextResolver.setAppContext(context);
        }
    }
}
