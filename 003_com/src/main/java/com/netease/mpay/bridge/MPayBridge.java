package com.netease.mpay.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account SDK's bridge to the cloud a game runs in: the game registers its cloud plug-in by
 * class name, the login panel's bridge login (requestAuth) logs in through it, and the pay pages
 * pay an order of an account of that cloud through it (pay).
 */
public class MPayBridge {
    private static final String TAG = "MPayBridge";
    public static final int ERR_NO_CLOUD = -1;
    private static final MPayBridge INSTANCE = new MPayBridge();

    /** The registered plug-ins by key, in the order registered. */
    private final Map<String, CloudGame> cloudGames = new LinkedHashMap<>();

    private MPayBridge() {
    }

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the plug-in of the class (its public no-arg constructor) and keeps it under its key, in
     * place of one registered before under that key. A class that can't be built is left out.
     */
    public void registerCloudGame(String className) {
        try {
            CloudGame cloudGame = (CloudGame) Class.forName(className).getConstructor().newInstance();
            synchronized (cloudGames) {
                cloudGames.put(cloudGame.getKey(), cloudGame);
            }
            Log.i(TAG, "registerCloudGame: " + cloudGame.getKey() + " " + className + " " + cloudGame.getVersion());
        } catch (Exception e) {
            Log.w(TAG, "registerCloudGame: " + className + " not built: " + e);
        }
    }

    /**
     * Logs in through the first registered plug-in that is enabled (the cloud the game runs in);
     * ERR_NO_CLOUD when there is none.
     */
    public void requestAuth(Activity activity, JSONObject arg, BridgeCallback callback) {
        CloudGame cloudGame = null;
        synchronized (cloudGames) {
            for (CloudGame registered : cloudGames.values()) {
                if (registered.isEnable()) {
                    cloudGame = registered;
                    break;
                }
            }
        }
        if (cloudGame == null) {
            DouYinProxy.post(callback, ERR_NO_CLOUD, "not running in a cloud");
            return;
        }
        new DouYinProxy(cloudGame).login(activity, arg, callback);
    }

    /**
     * Pays through the registered plug-in of the cloud (its key) when it is enabled; its answer comes
     * on the main thread, ERR_NO_CLOUD at once when there is none.
     */
    public void pay(Context ctx, String key, JSONObject arg, CloudCallBack callback) {
        CloudGame cloudGame;
        synchronized (cloudGames) {
            cloudGame = cloudGames.get(key);
        }
        if (cloudGame == null || !cloudGame.isEnable()) {
            callback.onFailed(ERR_NO_CLOUD, "not running in a cloud", null);
            return;
        }
        new DouYinProxy(cloudGame).pay(ctx, arg, callback);
    }
}
