package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A unisdk channel. SdkMgr, the SdkBase that owns the channels, hands them the game's calls and
 * the Activity's lifecycle; what a channel sends back (extendFuncCall, loginDone, shareFinished)
 * goes through SdkMgr to the game. A prop not set on a channel is read from SdkMgr, where the
 * config and the game's props are.
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";

    /** The game Activity. */
    protected Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    /** Read by reflection (LogoutDoneHandler). */
    private OnLogoutDoneListener logoutListener;
    /** 1: logoutDone is called on the main thread; else on the thread that logs out. */
    private int logoutCallerThread = 1;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo order);

    public abstract void upLoadUserInfo();

    public abstract String getChannel();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    /** A game call (JSON text with methodId and, mostly, channel). */
    public void extendFunc(String json) {
    }

    public void share(ShareInfo info) {
        shareFinished(false);
    }

    /** The channel that shares this info; "" lets the base decide. */
    protected String specialShareChannel(ShareInfo info) {
        return "";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    /** Called on each channel when the game's login has succeeded. */
    protected void gameLoginSuccess() {
    }

    public void exit() {
    }

    public boolean openExitView() {
        return false;
    }

    /** Called with the config before init; a channel copies its own keys with doConfigVal. */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    protected void doConfigVal(JSONObject config, String key) {
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void setPropStr(String key, String value) {
        synchronized (props) {
            props.put(key, value);
        }
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public void setFeature(String key, boolean on) {
        setPropInt(key, on ? 1 : 0);
    }

    public String getPropStr(String key) {
        return getPropStr(key, null);
    }

    public String getPropStr(String key, String def) {
        String value;
        synchronized (props) {
            value = props.get(key);
        }
        SdkMgr mgr = SdkMgr.getInst();
        if (value == null && mgr != null && mgr != this) {
            value = mgr.getPropStr(key, null);
        }
        return value == null ? def : value;
    }

    public int getPropInt(String key, int def) {
        String value = getPropStr(key);
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean hasLogin() {
        SdkMgr mgr = SdkMgr.getInst();
        return mgr != null && mgr.login;
    }

    /** The channel's login has finished with code (0 = success). */
    public void loginDone(int code) {
        SdkMgr mgr = SdkMgr.getInst();
        if (mgr != null) {
            mgr.onLoginDone(code);
        }
    }

    public void shareFinished(boolean success) {
        SdkMgr mgr = SdkMgr.getInst();
        if (mgr != null && mgr.shareListener != null) {
            mgr.shareListener.onShareFinished(success);
        }
    }

    /** Sends a reply or event (JSON text) to the game; any thread. */
    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, "extendFuncCall: " + json);
        SdkMgr mgr = SdkMgr.getInst();
        if (mgr != null && mgr.extendFuncListener != null) {
            mgr.extendFuncListener.onExtendFuncCall(json);
        }
    }

    public void saveClientLog(OrderInfo order, String log) {
        UniSdkUtils.i(TAG, "saveClientLog " + getChannel() + ": " + log);
    }

    public void setLogoutListener(OnLogoutDoneListener listener, int callerThread) {
        logoutListener = listener;
        logoutCallerThread = callerThread;
    }

    /** Tells the logout listener, on the thread it asked for. */
    protected void logoutDone(final int code) {
        final OnLogoutDoneListener listener = logoutListener;
        if (listener == null) {
            return;
        }
        if (logoutCallerThread == 1 && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.logoutDone(code);
                }
            });
        } else {
            listener.logoutDone(code);
        }
    }
}
