package com.netease.mobile.link;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/** Settings the account SDK gives the link flow. */
public final class SdkConfig {
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    // 引导绑定时保留窗口背景变暗
    public static boolean keepWindowDim;
    /** The link server's address; unset, the setting "race.server" gives it. */
    public static String server;

    private SdkConfig() {
    }

    public static String server() {
        return server != null ? server : System.getProperty("race.server");
    }

    /** Web pages on these hosts may ask for the account's token: the link server's own host. */
    public static ArrayList<String> trustedDomains() {
        ArrayList<String> domains = new ArrayList<String>();
        String address = server();
        String host = TextUtils.isEmpty(address) ? null : Uri.parse(address).getHost();
        if (!TextUtils.isEmpty(host)) {
            domains.add(host);
        }
        return domains;
    }
}
