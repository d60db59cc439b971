/*
 * Wraps the host's APM crash monitor in a process-wide singleton that starts it once and passes
 * tags through.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import jaldalix.common.host.ApmCrashMonitor;

/**
 * The plug-in's crash monitor: the host's APM crash monitor, with the plug-in's tags.
 */
public final class ApmCrashHelper {
    private static final ApmCrashHelper INSTANCE = new ApmCrashHelper();
    private boolean inited;

    private ApmCrashHelper() {
    }

    public static ApmCrashHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A null context leaves it unstarted, so a later call with a context can still start it.
        if (!inited && context != null) {
            ApmCrashMonitor.INSTANCE.init(context);
            inited = true;
        }
    }

    public void addTag(String key, String value) {
        // Null values are dropped instead of passed on.
        if (value != null) {
            ApmCrashMonitor.INSTANCE.addOrReplaceTag(key, value);
        }
    }
}
