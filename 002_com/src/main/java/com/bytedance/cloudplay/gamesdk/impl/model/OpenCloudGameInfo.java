/*
 * Gson target for the session info: the annotated names give the JSON keys. The class has an
 * implicit no-arg constructor, so field initializers run, and any key missing from the JSON keeps
 * its Java default. Most values are private with getters, and token alone also has a setter. The
 * six fields at the end are public and carry explicit defaults.
 */
package com.bytedance.cloudplay.gamesdk.impl.model;

import com.google.gson.annotations.SerializedName;

/**
 * The open info of a cloud session, which the pod's config carries as a JSON string: who plays which
 * game from which client, the environment and the switches of the SDK.
 */
public class OpenCloudGameInfo {
    @SerializedName("boe")
    private boolean boe;
    @SerializedName("sandbox")
    private boolean sandBox;
    @SerializedName("env")
    private String env;
    @SerializedName("game_id")
    private String gameId;
    @SerializedName("sub_channel")
    private String subChannel;
    @SerializedName("client_device_platform")
    private String clientDevicePlatform;
    @SerializedName("token")
    private String token;
    @SerializedName("cloud_device_id")
    private String cloudDeviceId;
    @SerializedName("xplay_sdk_version")
    private String xplaySdkVersion;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("plugin_version")
    private String pluginVersion;
    @SerializedName("log_id")
    private String logId;
    @SerializedName("live_room_id")
    private String liveRoomId;
    @SerializedName("link_room_id")
    private String linkRoomId;
    /**
     * Plain int, so it is 0 when the key is absent.
     */
    @SerializedName("debug_flag")
    private int debugFlag;

    /**
     * Defaults to true, so an absent key leaves the switch on, and only an explicit false turns it
     * off.
     */
    @SerializedName("heartbeat_switch")
    public boolean heartbeatSwitch = true;
    @SerializedName("network_detect_switch")
    public boolean networkDetectSwitch = true;
    /**
     * An absent key gives 5 here and 1000 for networkDetectGap.
     */
    @SerializedName("network_detect_times")
    public int networkDetectTimes = 5;
    @SerializedName("network_detect_gap")
    public int networkDetectGap = 1000;
    /**
     * -1 marks an absent key, unless the JSON itself sends -1.
     */
    @SerializedName("frontier_service_id")
    public int frontierServiceId = -1;
    /**
     * Boxed Boolean, so an explicit JSON null sets it to null rather than false; readers must
     * allow for null.
     */
    @SerializedName("custom_msg_use_data_channel")
    public Boolean customMsgUseDataChannel = Boolean.FALSE;

    public boolean isBoe() {
        return boe;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public String getEnv() {
        return env;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public String getClientDevicePlatform() {
        return clientDevicePlatform;
    }

    public String getToken() {
        return token;
    }

    /**
     * The only private field with a setter, so token is the one private value that can be replaced
     * after parsing.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getCloudDeviceId() {
        return cloudDeviceId;
    }

    public String getXplaySdkVersion() {
        return xplaySdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public String getLogId() {
        return logId;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public String getLinkRoomId() {
        return linkRoomId;
    }

    public int getDebugFlag() {
        return debugFlag;
    }
}
