/*
 * Starts the cloud game plugin through PluginBridge with a context wrapped for
 * jaldalix.plugin.cloudgame; any Throwable from the start is caught and dropped, so callers get no
 * failure signal.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class PluginLauncher {
    public static void start(Context context, String str, Bundle bundle) {
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        try {
            PluginBridge.start(pluginContext, str, bundle);
        } catch (Throwable unused) {
        }
    }
}
