/*
 * Stores and reads strings in one private SharedPreferences file, looked up on each call from the
 * app context that CommonCoreData holds. getString gives null for a key never stored.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/**
 * The host's persistent key-value cache (kept across launches).
 */
public final class CachedDataUtils {
    private static final String FILE = "gsdk_cached_data";

    private CachedDataUtils() {
    }

    private static SharedPreferences prefs() {
        return CommonCoreData.getInstance().getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; a following getString already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }
}
