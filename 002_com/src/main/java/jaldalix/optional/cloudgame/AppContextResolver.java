package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * The application context of a context, or the one the plug-in was set up with when none is given.
 */
public final class AppContextResolver {
    private static volatile Context sAppContext;

    private AppContextResolver() {
    }

    static void setAppContext(Context context) {
        sAppContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Context resolve(Context context) {
        if (context == null) {
            return sAppContext;
        }
        return context.getApplicationContext() == null ? context : context.getApplicationContext();
    }
}
