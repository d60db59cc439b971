package com.netease.mpay.plugin;

import android.content.Context;

import org.json.JSONObject;

/**
 * A cloud-game plug-in of the account SDK: the game registers its class by name
 * (MPayBridge.registerCloudGame) and the SDK builds it with its public no-arg constructor. It logs
 * the player in and pays through the cloud it runs in.
 */
public interface CloudGame {
    /** execute's method: log in. */
    int METHOD_LOGIN = 0;
    /** execute's method: pay. */
    int METHOD_PAY = 1;

    boolean isEnable();

    /** The cloud's name, such as "tiktok". */
    String getKey();

    String getVersion();

    /** The cloud device's info (JSON text) that the account server checks; "" when not enabled. */
    String getDeviceInfo();

    void init(Context ctx, CloudCallBack callback);

    boolean execute(Context ctx, int method, JSONObject arg, CloudCallBack callback);
}
