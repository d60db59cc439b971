package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the plug-in's analytics events to the collector (EventCollector), one event a request, on a
 * worker thread. The header names the session's game (app id, version, channel) and the user is the
 * session's cloud device.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static final EventReporter INSTANCE = new EventReporter();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cloudgame-event");
        thread.setDaemon(true);
        return thread;
    });

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void sendEvent(final String event, Map<String, Object> params) {
        final JSONObject json = params == null ? null : new JSONObject(params);
        executor.execute(() -> {
            SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
            EventCollector collector = EventCollector.getInstance();
            collector.fillHeader(parseInt(config.getAppId()), appVersion(), config.getSubChannel());
            try {
                boolean sent = collector.post2(collector.buildPayload(event, json,
                        String.valueOf(config.getCloudDeviceId())));
                LogUtils.d(TAG, "event " + event + " sent: " + sent);
            } catch (JSONException e) {
                LogUtils.w(TAG, "event " + event + ": " + e.getMessage());
            }
        });
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String appVersion() {
        Context context = ByteCloudGameSdk.inst().getAppContext();
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
