package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Opens a page of the plug-in: the activity of the class named, loaded through the plug-in host,
 * with the extras given.
 */
public final class PluginBridge {
    private static final String PLUGIN_PKG = "jaldalix.plugin.cloudgame";

    private PluginBridge() {
    }

    public static void start(Context context, String activityClass, Bundle extras) throws ClassNotFoundException {
        Intent intent = new Intent(context, ZeusTransformUtils.forName(activityClass, PLUGIN_PKG));
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ZeusTransformUtils.startActivity(context, intent, PLUGIN_PKG);
    }
}
