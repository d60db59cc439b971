/*
 * Holds the live manager in a static field. create sets it, and channels reach it through getInst
 * for props, replies and login results. A login's end goes through onLoginDone, which queues the
 * channels with a positive LOGIN_PLUGIN_PRIORITY, highest first, and hands the code to each in
 * turn. Each plug-in answers with a loginPluginCallback call that moves the chain on; only after
 * the last one does the game's login listener hear the final code. create must run before the
 * other calls, because channels look the manager up statically.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The SdkBase that owns the channels. It is made from the config that ships in the assets
 * (CONFIG_ASSET): "channels" names the channel classes, "applications" the SdkApplication hooks,
 * and every other key is a prop. It hands each game call to the channel that the call names, or to
 * every channel when it names none, forwards the lifecycle, and hands the channels' replies to the
 * game's listeners.
 */
public class SdkMgr extends SdkBase {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "1.7.0";
    public static final String CONFIG_ASSET = "ntunisdk_config.json";

    /**
     * Replaced on each create; channels made earlier then resolve props and replies through the
     * newer manager.
     */
    private static SdkMgr inst;

    private final List<SdkBase> channels = new ArrayList<>();
    /**
     * Login plug-ins still to run for the current login, front first; onLoginDone refills it and
     * nextLoginPlugin drains it.
     */
    private final LinkedList<SdkBase> loginPlugins = new LinkedList<>();
    /**
     * True only after a login chain ends with 0; cleared by logout and read by SdkBase.hasLogin.
     */
    boolean login;
    OnExtendFuncListener extendFuncListener;
    OnShareListener shareListener;
    private OnLoginDoneListener loginListener;

    private SdkMgr(Context ctx) {
        super(ctx);
    }

    public static SdkMgr getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    public static JSONObject readConfig(Context ctx) throws IOException, JSONException {
        try (InputStream in = ctx.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole asset in 4096-byte reads, because JSONObject needs the full text
            // before it can parse.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /**
     * Makes SdkMgr for the game Activity: the config's props, then each channel of the config
     * (a class that can't be made is left out), which reads its own config keys.
     */
    public static SdkMgr create(Activity activity, JSONObject config) {
        SdkMgr mgr = new SdkMgr(activity);
        // Set before any channel is made, so channel constructors and doSepcialConfigVal can
        // already find the manager.
        inst = mgr;
        JSONArray names = config.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.optString(i);
            // These two keys describe structure, not props; every other top-level key becomes a
            // prop string, and a nested object is stored as its JSON text.
            if (!"channels".equals(key) && !"applications".equals(key)) {
                mgr.doConfigVal(config, key);
            }
        }
        JSONArray classes = config.optJSONArray("channels");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            try {
                // Each class needs a public constructor that takes a Context; it is given the game
                // Activity.
                SdkBase channel = (SdkBase) Class.forName(classes.getString(i))
                        .getConstructor(Context.class).newInstance(activity);
                channel.doSepcialConfigVal(config);
                mgr.channels.add(channel);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "channel " + classes.optString(i) + " not made: " + e);
            }
        }
        return mgr;
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    public void setShareListener(OnShareListener listener) {
        shareListener = listener;
    }

    public void setLoginListener(OnLoginDoneListener listener) {
        loginListener = listener;
    }

    /** Inits every channel; listener gets 0 once all have finished with success (0 or 2), else 1. */
    @Override
    public void init(final OnFinishInitListener listener) {
        // Channels that have not yet reported; a second report from the same channel is ignored,
        // because remove then returns false.
        final Set<SdkBase> pending = new HashSet<>(channels);
        // A one-element array lets the anonymous listeners update the flag; it is written only
        // under the pending lock.
        final boolean[] failed = {false};
        // With no channels the game hears 0 at once, because the loop below has nothing to wait
        // for.
        if (pending.isEmpty()) {
            listener.finishInit(0);
        }
        for (final SdkBase channel : new ArrayList<>(channels)) {
            channel.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.i(TAG, channel.getChannel() + " init finished: " + code);
                    synchronized (pending) {
                        if (!pending.remove(channel)) {
                            return;
                        }
                        failed[0] |= code != 0 && code != 2;
                        if (!pending.isEmpty()) {
                            return;
                        }
                    }
                    // Called outside the lock by the last channel to finish. For example, codes 0,
                    // 2 and 5 from three channels give 1, while codes 0 and 2 give 0.
                    listener.finishInit(failed[0] ? 1 : 0);
                }
            });
        }
    }

    /** A game call (JSON text): the base's own methodIds, else to the named channel or to all. */
    public void ntExtendFunc(String json) {
        UniSdkUtils.i(TAG, "ntExtendFunc: " + json);
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "ntExtendFunc: bad json " + e.getMessage());
            return;
        }
        String methodId = obj.optString("methodId");
        if ("loginPluginCallback".equals(methodId)) {
            // A missing loginDoneCode is passed on as 10, which, like any non-zero code, ends the
            // login as failed.
            nextLoginPlugin(obj.optInt("loginDoneCode", 10));
            return;
        } else if ("NGWebViewOpenURL".equals(methodId)) {
            // Starting an activity from myCtx works because create passed in the game Activity.
            Intent intent = new Intent(myCtx, NGWebViewActivity.class);
            intent.putExtra(NGWebViewActivity.EXTRA_URL, obj.optString("URLString"));
            myCtx.startActivity(intent);
            return;
        } else if ("NGWebViewCallbackToWeb".equals(methodId)) {
            // The whole call, methodId included, becomes the page callback's argument.
            NGWebViewActivity.callbackToWeb(json);
            return;
        }
        // sdkInitFinish tells every channel that the game is ready, whatever channel it names
        String channel = "sdkInitFinish".equals(methodId) ? "" : obj.optString("channel");
        for (SdkBase ch : new ArrayList<>(channels)) {
            // An empty or missing channel reaches every channel; otherwise names match regardless
            // of case, so Foo reaches a channel named foo.
            if (TextUtils.isEmpty(channel) || channel.equalsIgnoreCase(ch.getChannel())) {
                ch.extendFunc(json);
            }
        }
    }

    @Override
    public void extendFunc(String json) {
        // Lets a caller that holds the manager as an SdkBase route a call the same way as
        // ntExtendFunc.
        ntExtendFunc(json);
    }

    /**
     * Reached when a channel calls loginDone; it starts a fresh plug-in chain and drops any
     * plug-ins still pending from before.
     */
    void onLoginDone(int code) {
        loginPlugins.clear();
        for (SdkBase ch : channels) {
            // A channel's prop falls back to the manager's props, so a LOGIN_PLUGIN_PRIORITY in
            // the config makes every channel without its own value a plug-in. Channels with zero
            // or a negative priority are skipped.
            if (ch.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) > 0) {
                loginPlugins.add(ch);
            }
        }
        Collections.sort(loginPlugins, new Comparator<SdkBase>() {
            @Override
            public int compare(SdkBase a, SdkBase b) {
                // Descending order: priorities 5 and 2 run the 5 first. Collections.sort is
                // stable, so equal priorities keep their list order.
                return b.getPropInt("LOGIN_PLUGIN_PRIORITY", 0) - a.getPropInt("LOGIN_PLUGIN_PRIORITY", 0);
            }
        });
        nextLoginPlugin(code);
    }

    /** The next login plug-in gets the code so far; when none is left the login ends with it. */
    private void nextLoginPlugin(int code) {
        // poll removes the head, so each plug-in gets one turn per login.
        SdkBase plugin = loginPlugins.poll();
        if (plugin != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("channel", plugin.getChannel());
                obj.put("methodId", "loginPlugin");
                obj.put("loginDoneCode", code);
                // Sent straight to the plug-in, not through ntExtendFunc; the plug-in continues
                // the chain with a loginPluginCallback call.
                plugin.extendFunc(obj.toString());
            } catch (JSONException e) {
                // If the message can't be built, this plug-in is skipped and the code is passed on
                // unchanged.
                nextLoginPlugin(code);
            }
            return;
        }
        // The login state is set only here, after the last plug-in; 0 is the only code counted as
        // success.
        login = code == 0;
        if (login) {
            for (SdkBase ch : channels) {
                ch.gameLoginSuccess();
            }
        }
        if (loginListener != null) {
            loginListener.loginDone(code);
        }
    }

    @Override
    public void login() {
        for (SdkBase ch : channels) {
            // The first channel not marked as INNER_MODE_SECOND_CHANNEL 1 logs in, and the others
            // are left alone; with the fallback, a config value of 1 marks every channel.
            if (ch.getPropInt("INNER_MODE_SECOND_CHANNEL", 0) != 1) {
                ch.login();
                return;
            }
        }
        // no login channel in the list
        loginDone(1);
    }

    @Override
    public void logout() {
        // Cleared before the channels log out; the manager's own logout listener then hears 0
        // whatever the channels did.
        login = false;
        for (SdkBase ch : channels) {
            ch.logout();
        }
        logoutDone(0);
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public void upLoadUserInfo() {
        for (SdkBase ch : channels) {
            ch.upLoadUserInfo();
        }
    }

    /** The main login channel. */
    @Override
    public String getChannel() {
        return getPropStr("LOGIN_CHANNEL", "");
    }

    public String getAppChannel() {
        // Defaults to the login channel when APP_CHANNEL is not set.
        return getPropStr("APP_CHANNEL", getChannel());
    }

    public String getAuthTypeName() {
        return getPropStr("AUTH_TYPE_NAME", "");
    }

    @Override
    public String getLoginSession() {
        return getPropStr("SESSION", "");
    }

    @Override
    public String getLoginUid() {
        return getPropStr("UIN", "");
    }

    public String getUdid() {
        // ANDROID_ID is read even when UDID is set, because it is evaluated as the default
        // argument.
        return getPropStr("UDID", Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** A data report (JSON text). */
    public void DRPF(String json) {
        UniSdkUtils.i(TAG, "DRPF: " + json);
    }

    @Override
    public void share(ShareInfo info) {
        for (SdkBase ch : channels) {
            // The first channel whose name equals its own specialShareChannel answer shares. The
            // base answer is "", so a channel that does not override it shares only if its name is
            // also empty.
            if (TextUtils.equals(ch.getChannel(), ch.specialShareChannel(info))) {
                ch.share(info);
                return;
            }
        }
        // No channel took the share, so the share listener hears false.
        shareFinished(false);
    }

    @Override
    public boolean hasPlatform(String platform) {
        for (SdkBase ch : channels) {
            // True as soon as any channel has the platform; false with no channels.
            if (ch.hasPlatform(platform)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void exit() {
        for (SdkBase ch : channels) {
            ch.exit();
        }
    }

    /**
     * Each lifecycle call reaches the channels in the order the config listed them.
     */
    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        for (SdkBase ch : channels) {
            ch.sdkOnCreate(savedInstanceState);
        }
    }

    @Override
    public void sdkOnStart() {
        for (SdkBase ch : channels) {
            ch.sdkOnStart();
        }
    }

    @Override
    public void sdkOnRestart() {
        for (SdkBase ch : channels) {
            ch.sdkOnRestart();
        }
    }

    @Override
    public void sdkOnResume() {
        for (SdkBase ch : channels) {
            ch.sdkOnResume();
        }
    }

    @Override
    public void sdkOnPause() {
        for (SdkBase ch : channels) {
            ch.sdkOnPause();
        }
    }

    @Override
    public void sdkOnStop() {
        for (SdkBase ch : channels) {
            ch.sdkOnStop();
        }
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        for (SdkBase ch : channels) {
            ch.sdkOnNewIntent(intent);
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase ch : channels) {
            ch.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdkOnWindowFocusChanged(boolean hasFocus) {
        for (SdkBase ch : channels) {
            ch.sdkOnWindowFocusChanged(hasFocus);
        }
    }
}
