/*
 * Every call resolves the app context again through AppContextResolver and opens the private
 * preferences file by name, so nothing is cached here.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;

import jaldalix.optional.cloudgame.AppContextResolver;

/**
 * The SDK's own preferences ("cloud_game_sdk"). Reads give the default, and writes are dropped, while no
 * context is known.
 */
public final class SPUtils {
    private static final String SP_NAME = "cloud_game_sdk";

    private SPUtils() {
    }

    private static SharedPreferences sp() {
        Context context = AppContextResolver.resolve(ByteCloudGameSdk.inst().getAppContext());
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }
}
