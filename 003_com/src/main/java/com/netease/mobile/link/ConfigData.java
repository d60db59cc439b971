package com.netease.mobile.link;

import org.json.JSONObject;

/** The game's link config from the server. */
public final class ConfigData {
    // 是否开启运营商一键取号
    public boolean ydEnabled;

    public static ConfigData from(JSONObject data) {
        ConfigData config = new ConfigData();
        config.ydEnabled = data.optBoolean("yd_enabled");
        return config;
    }
}
