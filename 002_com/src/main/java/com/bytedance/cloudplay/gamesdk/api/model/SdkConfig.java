package com.bytedance.cloudplay.gamesdk.api.model;

import org.json.JSONObject;

/**
 * The SDK's view of the cloud session: the launch config from the pod and the open info in it.
 */
public interface SdkConfig {
    JSONObject getExtra();

    String getAppId();

    int getType();

    boolean isBoe();

    String getGameId();

    String getSubChannel();

    String getPlatform();

    String getToken();

    String getOpenId();

    long getCloudDeviceId();

    boolean isSandBox();

    boolean isLandscape();

    String getCloudGameClientType();

    String getClientAppId();

    boolean getHeartbeatSwitch();

    boolean getNetworkDetectSwitch();

    int getNetworkDetectTimes();

    int getNetworkDetectGap();

    int getFrontierServiceId();

    String getLogId();

    String getLiveRoomId();

    String getLinkRoomId();

    Boolean isCustomMsgUseDataChannel();
}
