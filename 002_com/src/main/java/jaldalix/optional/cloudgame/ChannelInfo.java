/*
 * Describes one frontier channel's identity, addresses and headers, and converts itself to and
 * from JSON.
 */
package jaldalix.optional.cloudgame;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The identity and addresses of one frontier channel, as JSON too.
 */
public interface ChannelInfo {
    int getFpid();

    String getExtra();

    List<String> getUrls();

    String getAppKey();

    int getChannelId();

    int getAppId();

    String getDeviceId();

    String getInstallId();

    int getAppVersion();

    int getPlatform();

    Map<String, String> getHeaders();

    /**
     * toJson may throw JSONException; fromJson declares no checked exception.
     */
    JSONObject toJson() throws JSONException;

    void fromJson(JSONObject object);
}
