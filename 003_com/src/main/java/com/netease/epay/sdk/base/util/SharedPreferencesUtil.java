/*
 * Reads and writes boolean and string values in one private preferences file, opened by name from
 * the given context on each call.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings file "epaysdk_sp". */
public class SharedPreferencesUtil {
    public static final String FILE = "epaysdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background. A read right after
        // sees the new value, but the file may not be saved yet.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String readString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void writeString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
