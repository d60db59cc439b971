/*
 * Turns one analytics event into a JSON string and posts it to a collector endpoint through
 * NetworkClient, as a lazily created singleton. Callers fill the shared header with fillHeader,
 * build the text with buildPayload, then send it with post2. header and user are single objects
 * reused by every payload, so each build overwrites the values the previous one set. setTestMode
 * decides which of the two endpoints getUrl returns.
 */
package jaldalix.optional.cloudgame;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCollector {

    private static final String TAG = "abnu";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    volatile private static EventCollector instance = null;
    private final String prodUrl = "https://mcs.collector.example/v1/list";
    private final String testUrl = "https://mcs.collector.example/v1/list_test";
    private JSONObject header = new JSONObject();
    private JSONObject user = new JSONObject();
    private boolean testMode = false;

    public EventCollector() {
    }

    static EventCollector getInstance() {
        if (instance == null) {
            synchronized (EventCollector.class) {
                if (instance == null) {
                    instance = new EventCollector();
                }
            }
        }
        return instance;
    }

    /**
     * Puts replace earlier values, so the header reflects the last call. A null channel removes
     * app_channel, since org.json's put drops a key whose value is null.
     */
    void fillHeader(int didAppId, String appVersion, String channel) {
        try {
            header.put("app_channel", channel);
            header.put("app_version", appVersion);
            header.put("os_name", "android");
            header.put("os_version", Build.VERSION.SDK_INT + "");
            header.put("app_id", didAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void setTestMode(boolean test) {
        testMode = test;
    }

    /**
     * Produces [{events:[{event, local_time_ss, params}], header, user}]. params is stored as its
     * JSON text, not as a nested object, and null params become the text "{}". An empty or null
     * userUnique is sent as "errorUUID".
     */
    String buildPayload(String eventName, JSONObject params, String userUnique) {
        String payloadParams = params == null ? "{}" : params.toString();

        LogUtils.d(TAG, "collect: " + userUnique);

        try {
            user.put("user_unique_id", TextUtils.isEmpty(userUnique) ? "errorUUID" : userUnique);
            header.put("custom", "{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject singleEvent = new JSONObject();
        try {
            singleEvent.put("event", eventName);
            // Epoch milliseconds taken when the payload is built.
            singleEvent.put("local_time_ss", Calendar.getInstance().getTimeInMillis());
            singleEvent.put("params", payloadParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray events = new JSONArray();
        events.put(singleEvent);

        JSONObject body = new JSONObject();
        try {
            body.put("events", events);
            body.put("header", header);
            body.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray finalJson = new JSONArray();
        finalJson.put(body);

        return finalJson.toString();
    }

    // 发送数据
    boolean post2(String data) throws JSONException {
        // A null response gives false. Response text that is not a JSON object throws
        // JSONException to the caller.
        LogUtils.d(TAG, "post: " + data);
        String result = doPost(data);
        if (result != null) {
            JSONObject json = new JSONObject(result);
            LogUtils.d(TAG, "collect: response:" + result);
            // For example {"e":0} or {"data":"success"} count as sent, while {"e":1} or
            // {"data":"fail"} do not.
            return (json.has("e") && 0 == json.getInt("e"))
                    || (json.has("data") && !TextUtils.isEmpty(json.getString("data"))
                    && json.getString("data").equals("success"));
        }
        return false;
    }

    // 发送数据
    private String doPost(String data) {
        // The URL chosen by testMode goes through NetworkSettingsConfig.resolve first. Whatever
        // NetworkClient returns goes straight back to post2.
        return NetworkClient.inst().post(NetworkSettingsConfig.resolve(getUrl()), data);
    }

    // 上报的url
    private String getUrl() {
        return testMode ? testUrl : prodUrl;
    }

}
