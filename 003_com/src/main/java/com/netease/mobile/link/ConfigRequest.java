package com.netease.mobile.link;

import org.json.JSONObject;

/** The game's link config: code 3 the service is closed, 4006 a notice page (extra: its URL). */
public final class ConfigRequest extends LinkRequest<ConfigData> {
    public ConfigRequest(RequestListener<ConfigData> listener) {
        super("/mobile_link/config", new JSONObject(), listener);
    }

    @Override
    protected ConfigData parse(JSONObject data) {
        return ConfigData.from(data);
    }
}
