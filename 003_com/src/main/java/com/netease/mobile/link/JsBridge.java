/*
 * Dispatches calls from a link web page by method name to the JsBridgeListener or to ToastHelper.
 * sdkConfig renders the session's game and channels as JSON for the page. An arg1 equal to EMPTY
 * counts as no argument, giving an empty message or a null toast text. handle returns false for an
 * unknown method and for a finish whose code is not an integer.
 */
package com.netease.mobile.link;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK side of NMOJSBridgeCommon: methods close, finish (arg1 the code), message (arg1),
 * toast (arg1) and getSDKToken. handle answers true when it took the call.
 */
public final class JsBridge {
    public static final String EMPTY = "?EMPTY_PLACE_HOLDER";

    public final Activity activity;
    public final JsBridgeListener listener;

    public JsBridge(Activity activity, JsBridgeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean handle(String method, String arg1, String arg2) {
        // Every call is logged with both arguments before dispatch, including calls that end up
        // unhandled.
        LogUtil.debug("JsBridge", method + "(" + arg1 + ", " + arg2 + ")");
        if ("close".equals(method)) {
            listener.onClose();
        } else if ("finish".equals(method)) {
            try {
                // For example, "0" calls onFinish(0), while "ok" or a null arg1 throws
                // NumberFormatException and returns false without calling the listener.
                listener.onFinish(Integer.parseInt(arg1));
            } catch (NumberFormatException e) {
                return false;
            }
        } else if ("message".equals(method)) {
            listener.onMessage(EMPTY.equals(arg1) ? "" : arg1);
        } else if ("toast".equals(method)) {
            ToastHelper.showToast(activity, EMPTY.equals(arg1) ? null : arg1);
        } else if ("getSDKToken".equals(method)) {
            listener.onGetSdkToken();
        } else {
            return false;
        }
        return true;
    }

    /** The page's sdk config: the game and channels of the session. */
    public String sdkConfig() {
        LinkSession session = LinkSession.getInstance();
        JSONObject config = new JSONObject();
        try {
            config.put("game_id", session.gameId);
            config.put("app_channel", session.appChannel);
            config.put("login_channel", session.loginChannel);
            config.put("platform", "android");
        } catch (JSONException e) {
            // A failed put is only logged, and the fields added before it are still returned.
            LogUtil.error(e);
        }
        return config.toString();
    }
}
