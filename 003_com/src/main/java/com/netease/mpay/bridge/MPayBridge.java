package com.netease.mpay.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * The account SDK's bridge to the cloud a game runs in (the login panel's bridge login). Only the
 * member that the login calls is here; the cloud plug-ins come with the link channel.
 */
public class MPayBridge {
    public static final int ERR_NO_CLOUD = -1;
    private static final MPayBridge INSTANCE = new MPayBridge();

    private MPayBridge() {
    }

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    /** Logs in through the cloud the game runs in: no cloud plug-in is registered here. */
    public void requestAuth(Activity activity, JSONObject arg, final BridgeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(ERR_NO_CLOUD, "not running in a cloud"));
    }
}
