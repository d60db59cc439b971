/*
 * Holds the settings for one channel: numeric ids, device and install identifiers, app version,
 * platform, request headers and a list of URLs. It converts them between three forms: a JSONObject
 * through toJson and fromJson, an Android Parcel through writeToParcel and the Parcel constructor
 * that CREATOR uses, and a fluent Builder whose build() copies its values into a new instance.
 * equals and hashCode cover every field, so two configs are equal only when all values, all header
 * entries and the URL order match.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig implements Parcelable, ChannelInfo {

    /**
     * The list keeps its insertion order through JSON and Parcel round trips. getUrls returns this
     * same list, so callers that add to it change this config.
     */
    private List<String> urls;

    private int channelId;
    private String extra;
    private int appId;
    private String deviceId;
    private String installId;
    private int appVersion;
    private int platform;
    private Map<String, String> headers;

    private int fpid;
    private String appKey;

    /**
     * Starts with empty collections and zero or null fields, ready to be filled by fromJson, as
     * Builder.fromJson does.
     */
    public ChannelConfig() {
        headers = new HashMap<>();
        urls = new ArrayList<>();
    }

    /**
     * Reached only through Builder.build. urls and headers are copied into fresh collections, so
     * if the builder never set them they end up empty rather than null.
     */
    private ChannelConfig(int channelId, int appId, String deviceId, String installId, List<String> urls, int appVersion,
                 int platform, int fpid, String appKey, String extra, Builder builder) {
        this.headers = new HashMap<>();
        this.urls = new ArrayList<>();
        this.appId = appId;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.installId = installId;
        if (urls != null) {
            this.urls.addAll(urls);
        }
        this.appVersion = appVersion;
        this.platform = platform;
        this.fpid = fpid;
        this.appKey = appKey;
        this.extra = extra;
        // Headers come from the builder object, not from a parameter. putAll copies the entries,
        // so later edits to the caller's map do not reach this config.
        if (builder.headers != null) {
            this.headers.putAll(builder.headers);
        }
    }


    @Override
    public int getFpid() {
        return fpid;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public List<String> getUrls() {
        return urls;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getInstallId() {
        return installId;
    }

    @Override
    public int getAppVersion() {
        return appVersion;
    }

    @Override
    public int getPlatform() {
        return platform;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }


    /**
     * With org.json, putting a null string removes the key. A config whose deviceId is null
     * therefore produces no "device_id" entry, and fromJson reads it back as an empty string. The
     * app key is written under "app_kay", the same key that fromJson reads.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel_id", channelId);
        jsonObject.put("app_id", appId);
        jsonObject.put("device_id", deviceId);
        jsonObject.put("install_id", installId);

        JSONArray jsonArray = new JSONArray();
        if (urls != null) {
            for (String url : urls) {
                jsonArray.put(url);
            }
        }
        jsonObject.put("headers", JsonUtils.mapToJson(headers));
        jsonObject.put("urls", jsonArray);
        jsonObject.put("app_version", appVersion);
        jsonObject.put("platform", platform);
        jsonObject.put("fpid", fpid);
        jsonObject.put("app_kay", appKey);
        jsonObject.put("extra", extra);

        return jsonObject;
    }

    /**
     * Overwrites every field from the object, while a null object leaves the current state
     * untouched. Missing ints become 0 and missing strings become "", so a round trip through
     * toJson is not exact. For example, a null extra comes back as "", and equals then returns
     * false.
     */
    @Override
    public void fromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        this.channelId = object.optInt("channel_id");
        this.appId = object.optInt("app_id");
        this.deviceId = object.optString("device_id");
        this.installId = object.optString("install_id");
        this.appVersion = object.optInt("app_version");
        this.platform = object.optInt("platform");
        this.fpid = object.optInt("fpid");
        this.appKey = object.optString("app_kay");
        this.extra = object.optString("extra");

        JSONArray jsonArray = object.optJSONArray("urls");
        // The list is cleared before it is filled, so repeated calls replace the URLs instead of
        // appending. A missing "urls" array leaves the list empty.
        this.urls.clear();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                urls.add(jsonArray.optString(i));
            }
        }

        this.headers.clear();
        this.headers.putAll(JsonUtils.jsonToMap(object.optJSONObject("headers")));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the read order of the Parcel constructor: the header count, each key
     * then its value, the URL list, then the scalar fields from channelId to appKey. Changing one
     * side alone shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(headers.size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeStringList(urls);
        dest.writeInt(channelId);
        dest.writeString(extra);
        dest.writeInt(appId);
        dest.writeString(deviceId);
        dest.writeString(installId);
        dest.writeInt(appVersion);
        dest.writeInt(platform);
        dest.writeInt(fpid);
        dest.writeString(appKey);
    }

    /**
     * Reads exactly the sequence that writeToParcel writes. The header count sizes the map, and
     * urls is replaced by whatever list createStringArrayList returns.
     */
    public ChannelConfig(Parcel in) {
        this.headers = new HashMap<>();
        this.urls = new ArrayList<>();

        int headerSize = in.readInt();
        this.headers = new HashMap<>(headerSize);
        for (int i = 0; i < headerSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.headers.put(key, value);
        }

        this.urls = in.createStringArrayList();
        this.channelId = in.readInt();
        this.extra = in.readString();
        this.appId = in.readInt();
        this.deviceId = in.readString();
        this.installId = in.readString();
        this.appVersion = in.readInt();
        this.platform = in.readInt();
        this.fpid = in.readInt();
        this.appKey = in.readString();
    }

    public static final Creator<ChannelConfig> CREATOR = new Creator<ChannelConfig>() {

        @Override
        public ChannelConfig createFromParcel(Parcel in) {
            return new ChannelConfig(in);
        }

        @Override
        public ChannelConfig[] newArray(int size) {
            return new ChannelConfig[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChannelConfig digest = (ChannelConfig) o;

        if (channelId != digest.channelId) return false;
        if (appId != digest.appId) return false;
        if (appVersion != digest.appVersion) return false;
        if (platform != digest.platform) return false;
        if (fpid != digest.fpid) return false;
        if (!headers.equals(digest.headers)) return false;
        // Every constructor sets headers, so it is compared directly, while urls and the strings
        // use null-safe comparisons.
        if (urls != null ? !urls.equals(digest.urls) : digest.urls != null) return false;
        if (extra != null ? !extra.equals(digest.extra) : digest.extra != null) return false;
        if (deviceId != null ? !deviceId.equals(digest.deviceId) : digest.deviceId != null) return false;
        if (installId != null ? !installId.equals(digest.installId) : digest.installId != null) return false;
        return appKey != null ? appKey.equals(digest.appKey) : digest.appKey == null;
    }

    /**
     * Combines the same fields as equals through the usual multiply-by-31 chain, so equal configs
     * get equal hashes. A null string or a null URL list counts as 0.
     */
    @Override
    public int hashCode() {
        int result = headers.hashCode();
        result = 31 * result + (urls != null ? urls.hashCode() : 0);
        result = 31 * result + channelId;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + appId;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (installId != null ? installId.hashCode() : 0);
        result = 31 * result + appVersion;
        result = 31 * result + platform;
        result = 31 * result + fpid;
        result = 31 * result + (appKey != null ? appKey.hashCode() : 0);
        return result;
    }

    /**
     * Gathers values through chained setters and passes them to the private constructor. Any value
     * that is never set stays 0 or null.
     */
    public static class Builder {
        private List<String> urls;
        private Map<String, String> headers;

        private int channelId;
        private String extra;
        private int appId;
        private String deviceId;
        private String installId;
        private int appVersion;
        private int platform;

        private int fpid;
        private String mAppKey;

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setFpid(int fpid) {
            this.fpid = fpid;
            return this;
        }

        public Builder setAppKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public ChannelConfig build() {
            return new ChannelConfig(channelId, appId, deviceId, installId, urls, appVersion, platform,
                    fpid, mAppKey, extra, this);
        }

        /**
         * Ignores every value set on this builder: it creates a fresh config and fills it only
         * from the JSON object.
         */
        public ChannelConfig fromJson(JSONObject object) {
            ChannelConfig digest = new ChannelConfig();
            digest.fromJson(object);
            return digest;
        }

        /**
         * Only the reference is stored, and build does the copy. Changes to the list before build
         * are seen, and changes after it are not.
         */
        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }
    }
}
