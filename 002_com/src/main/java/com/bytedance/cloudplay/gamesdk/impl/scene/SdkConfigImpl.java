/*
 * Holds the SDK configuration, with most values read from an OpenCloudGameInfo set through
 * setOpenInfo and the rest from fields set by the package's own code. Each getter that reads open
 * info falls back to a fixed default while no info is set, such as true for the heartbeat and
 * detection switches, 5 detection tries and a 1000 ms gap. The token and open id are also written
 * to the impl SPUtils store, so they can be read back when the open info or the field has no
 * value. getCommonParams gathers the values that SceneCommon attaches to its version report.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.util.SPUtils;
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class SdkConfigImpl implements SdkConfig {
    private static final String TAG = "SdkConfig";
    private static final String SP_KEY_TOKEN = "token";
    private static final String SP_KEY_OPEN_ID = "open_id";
    private String openId;
    /**
     * Sent as "type" in the common params; 0 until setType is called.
     */
    private int type = 0;
    private String gameAppId;
    private JSONObject extra;
    private OpenCloudGameInfo openInfo;
    /**
     * Starts at 0, which isLandscape reads as landscape until setOrientation says otherwise.
     */
    private int orientation;

    SdkConfigImpl() {
    }

    public void setAppId(String appId) {
        gameAppId = appId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setOpenInfo(OpenCloudGameInfo info) {
        openInfo = info;
    }

    @Override
    public String getAppId() {
        return gameAppId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isBoe() {
        return openInfo != null ? openInfo.isBoe() : false;
    }

    @Override
    public String getGameId() {
        return openInfo != null ? openInfo.getGameId() : null;
    }

    @Override
    public String getSubChannel() {
        return openInfo != null ? openInfo.getSubChannel() : null;
    }

    @Override
    public String getPlatform() {
        return openInfo != null ? openInfo.getClientDevicePlatform() : null;
    }

    @Override
    public String getToken() {
        // Returns null whenever no open info is set, even if a token is stored.
        if (openInfo == null) return null;
        String token = openInfo.getToken();
        if (token != null) return token;
        // Tries the impl store's "token" key first and then the api SPUtils token; orElse computes
        // the api value even when the stored one exists.
        token = (String) ZeusTransformUtils.preCheckCast(Optional.ofNullable(com.bytedance.cloudplay.gamesdk.impl.utils.SPUtils.getString(SP_KEY_TOKEN, null))
                .orElse(SPUtils.getToken()), String.class, "jaldalix.plugin.cloudgame");
        // A token found in storage is written back through setToken, so later calls return it
        // straight from the open info.
        if (token != null) setToken(token);
        return token;
    }

    public void setToken(String token) {
        com.bytedance.cloudplay.gamesdk.impl.utils.SPUtils.putString(SP_KEY_TOKEN, token);
        if (openInfo != null) openInfo.setToken(token);
    }

    @Override
    public String getOpenId() {
        // An empty open id is treated as missing, so storage is read again and its result replaces
        // the field.
        if (openId != null && openId.length() > 0) return openId;
        openId = com.bytedance.cloudplay.gamesdk.impl.utils.SPUtils.getString(SP_KEY_OPEN_ID, null);
        return openId;
    }

    public void setOpenId(String openId) {
        com.bytedance.cloudplay.gamesdk.impl.utils.SPUtils.putString(SP_KEY_OPEN_ID, openId);
        this.openId = openId;
    }

    @Override
    public long getCloudDeviceId() {
        if (openInfo == null) return 0;
        long deviceId = 0;
        try {
            // A null or non-numeric id makes parseLong throw; the error is logged and 0 is
            // returned, the same value as for missing open info.
            deviceId = Long.parseLong(openInfo.getCloudDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("SdkConfig", e.getMessage(), e);
        }
        return deviceId;
    }

    @Override
    public boolean isSandBox() {
        return openInfo != null ? openInfo.isSandBox() : false;
    }

    @Override
    public boolean isLandscape() {
        return orientation == 0;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String getCloudGameClientType() {
        return getClientDevicePlatform();
    }

    public Map<String, Object> getCommonParams() {
        Map<String, Object> commonParams = new HashMap<>();
        // getToken may also write the token back to storage and open info as a side effect of
        // building this map.
        commonParams.put("device_id", getCloudDeviceId());
        commonParams.put("game_id", getGameId());
        commonParams.put("sub_channel", getSubChannel());
        commonParams.put("token", getToken());
        commonParams.put("game_sdk_version", ByteCloudGameSdk.inst().getSdkVersionName());
        commonParams.put("type", getType());
        return commonParams;
    }

    public String getClientXplayVersion() {
        return openInfo != null ? openInfo.getXplaySdkVersion() : null;
    }

    public String getClientAppVersion() {
        return openInfo != null ? openInfo.getAppVersion() : null;
    }

    @Override
    public String getClientAppId() {
        return openInfo != null ? openInfo.getAppId() : null;
    }

    public String getClientPluginVersion() {
        return openInfo != null ? openInfo.getPluginVersion() : null;
    }

    public String getClientDevicePlatform() {
        return openInfo != null ? openInfo.getClientDevicePlatform() : null;
    }

    @Override
    public boolean getHeartbeatSwitch() {
        return openInfo != null ? openInfo.heartbeatSwitch : true;
    }

    @Override
    public boolean getNetworkDetectSwitch() {
        return openInfo != null ? openInfo.networkDetectSwitch : true;
    }

    @Override
    public int getNetworkDetectTimes() {
        return openInfo != null ? openInfo.networkDetectTimes : 5;
    }

    @Override
    public int getNetworkDetectGap() {
        return openInfo != null ? openInfo.networkDetectGap : 1000;
    }

    @Override
    public int getFrontierServiceId() {
        return openInfo != null ? openInfo.frontierServiceId : -1;
    }

    @Override
    public String getLogId() {
        return openInfo != null ? openInfo.getLogId() : "";
    }

    @Override
    public String getLiveRoomId() {
        return openInfo != null ? openInfo.getLiveRoomId() : "";
    }

    @Override
    public String getLinkRoomId() {
        return openInfo != null ? openInfo.getLinkRoomId() : null;
    }

    @Override
    public Boolean isCustomMsgUseDataChannel() {
        return openInfo != null ? openInfo.customMsgUseDataChannel : Boolean.FALSE;
    }
}
