/*
 * Wraps one cloud plug-in for the bridge. login first runs the plug-in's init and, only when that
 * succeeds, its login command. A failure at either step goes to post. A success goes to onLogin,
 * which takes out the token and repacks the whole answer with the plug-in's key and device info as
 * the cits text. pay runs the pay command directly, with no init. Every answer to the caller is
 * posted to the main looper through one shared Handler.
 */
package com.netease.mpay.bridge.douyin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.mpay.bridge.BridgeCallback;
import com.netease.mpay.plugin.CloudCallBack;
import com.netease.mpay.plugin.CloudGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's login through a video-app cloud plug-in: init, then its login command; the answer
 * becomes the bridge's (token, cits, week) on the main thread. Its pay is the plug-in's pay command.
 * Games probe this class by name to tell that the account SDK's bridge is in the app.
 */
public class DouYinProxy {
    private static final String TAG = "DouYinProxy";
    /**
     * One Handler for all instances; the plug-in may answer on any thread, so each callback to the
     * caller is posted through it to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final CloudGame cloudGame;

    public DouYinProxy(CloudGame cloudGame) {
        this.cloudGame = cloudGame;
    }

    public void login(final Context ctx, final JSONObject arg, final BridgeCallback callback) {
        cloudGame.init(ctx, new CloudCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                // A null argument becomes an empty JSON object, so the plug-in's login command
                // always gets an object.
                cloudGame.execute(ctx, CloudGame.METHOD_LOGIN, arg == null ? new JSONObject() : arg, new CloudCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        onLogin(data, callback);
                    }

                    @Override
                    public void onFailed(int code, String msg, JSONObject data) {
                        post(callback, code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg, JSONObject data) {
                post(callback, code, msg);
            }
        });
    }

    /** The plug-in's pay command with the order's fields; its answer on the main thread. */
    public void pay(Context ctx, JSONObject arg, final CloudCallBack callback) {
        // Unlike login, no init runs first; both outcomes are re-posted to the main thread
        // unchanged.
        cloudGame.execute(ctx, CloudGame.METHOD_PAY, arg, new CloudCallBack() {
            @Override
            public void onSuccess(final JSONObject data) {
                MAIN.post(() -> callback.onSuccess(data));
            }

            @Override
            public void onFailed(final int code, final String msg, final JSONObject data) {
                MAIN.post(() -> callback.onFailed(code, msg, data));
            }
        });
    }

    private void onLogin(JSONObject data, final BridgeCallback callback) {
        // An answer without login_info gives an empty token, and optString also gives empty text
        // when login_info has no token; {"login_info":{"token":"t"}} gives "t".
        final String token = data.optJSONObject("login_info") == null ? ""
                : data.optJSONObject("login_info").optString("token");
        final String cits;
        try {
            // Parsing a copy keeps the plug-in's own object unchanged; for key k the answer
            // {"login_info":{…}} becomes {"login_info":{…},"source":"k","device_info":…}.
            cits = new JSONObject(data.toString())
                    .put("source", cloudGame.getKey())
                    .put("device_info", cloudGame.getDeviceInfo())
                    .toString();
        } catch (JSONException e) {
            post(callback, -1, "bad login answer: " + e.getMessage());
            return;
        }
        Log.i(TAG, "login: " + cloudGame.getKey());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The week argument is always null here, because this path is a plain login, never
                // a migration.
                callback.onSuccess(token, cits, null);
            }
        });
    }

    /**
     * Public and static so MPayBridge can report a missing cloud the same way; it logs a warning,
     * then calls onError on the main thread.
     */
    public static void post(final BridgeCallback callback, final int code, final String msg) {
        Log.w(TAG, "login failed: " + code + " " + msg);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }
}
