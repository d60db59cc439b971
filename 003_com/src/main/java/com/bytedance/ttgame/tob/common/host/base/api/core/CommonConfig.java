package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.google.gson.JsonObject;

/**
 * The host config, read from the config file in the app's assets (GBCommonSDK.CONFIG_FILE).
 * clientKey maps each partner to the app's key there, e.g. "douyin_key".
 */
public class CommonConfig {
    public String appId;
    public JsonObject clientKey;
    public boolean debugMode;
    public String osdkType;
}
