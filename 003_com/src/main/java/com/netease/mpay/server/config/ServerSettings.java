package com.netease.mpay.server.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the account server is: the game config's "host", or the setting race.server when the config
 * names none.
 */
public class ServerSettings {
    public static final String SERVER_PROPERTY = "race.server";
    public final String host;

    private ServerSettings(String host) {
        this.host = host;
    }

    public static ServerSettings parse(String serverConfig) {
        String host = null;
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                host = new JSONObject(serverConfig).optString("host", null);
            } catch (JSONException e) {
                host = null;
            }
        }
        return new ServerSettings(TextUtils.isEmpty(host) ? System.getProperty(SERVER_PROPERTY) : host);
    }

    public String url(String path) {
        return host + path;
    }
}
