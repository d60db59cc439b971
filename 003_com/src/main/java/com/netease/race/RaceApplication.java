package com.netease.race;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import stubs.server.LocalServer;

/**
 * The app's Application, standing in for the game engine's: starts the local stand-in server and runs
 * the SdkApplication hooks that the unisdk config names (the hooks of the video-app channels start the
 * plug-in host framework; the launcher's GBCommonSDK.init starts it when no hook has).
 */
public class RaceApplication extends Application {
    private static final String TAG = "RaceApplication";
    private final List<SdkApplication> hooks = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            LocalServer.start();
            JSONArray names = SdkMgr.readConfig(base).optJSONArray("applications");
            for (int i = 0; names != null && i < names.length(); i++) {
                hooks.add((SdkApplication) Class.forName(names.getString(i))
                        .getConstructor(Context.class).newInstance(base));
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "start: " + e);
        }
        for (SdkApplication hook : hooks) {
            hook.handleOnApplicationAttachBaseContext(base, this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (SdkApplication hook : hooks) {
            hook.handleOnApplicationOnCreate(this, this);
        }
    }
}
