package com.bytedance.cloudplay.gamesdk.impl.base;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;

import java.util.Collections;
import java.util.List;

/**
 * Addresses of the open platform (HTTP API and WS frontier) and the channel's app identity, for the
 * production and the BOE (test) environment. The settings race.server (HTTP) and race.ws.server (WS)
 * point them at other servers, such as the local stand-ins.
 */
public final class Api {
    public static final String WS_SERVER_PROPERTY = "race.ws.server";

    private static final String HOST = "https://open.cloudgame.example";
    private static final String HOST_BOE = "https://open-boe.cloudgame.example";
    private static final String WS_URL = "wss://frontier.cloudgame.example/ws/v2";
    private static final String WS_URL_BOE = "wss://frontier-boe.cloudgame.example/ws/v2";

    private static final int WS_FPID = 1031;
    private static final int WS_AID = 520810;
    private static final String WS_APP_KEY = "YOUR_APP_KEY";

    private static volatile boolean sBoe;

    private Api() {
    }

    public static void setBoe(boolean boe) {
        sBoe = boe;
    }

    public static String getFullUrl(String path) {
        return NetworkSettingsConfig.resolve((sBoe ? HOST_BOE : HOST) + path);
    }

    public static int getWsChannelFpid() {
        return WS_FPID;
    }

    public static int getWsChannelAid() {
        return WS_AID;
    }

    public static String getWsChannelAppKey() {
        return WS_APP_KEY;
    }

    public static List<String> getWsChannelUrl() {
        String url = sBoe ? WS_URL_BOE : WS_URL;
        String server = System.getProperty(WS_SERVER_PROPERTY);
        if (!TextUtils.isEmpty(server)) {
            Uri target = Uri.parse(server);
            url = Uri.parse(url).buildUpon().scheme(target.getScheme())
                    .encodedAuthority(target.getEncodedAuthority()).build().toString();
        }
        return Collections.singletonList(url);
    }
}
