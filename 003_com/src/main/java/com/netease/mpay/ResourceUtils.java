package com.netease.mpay;

import android.content.Context;

/**
 * The SDK's resource lookups (ResString and ResUtils hand on here). getColor has no Context: it reads
 * the application that the SDK's host activity registered.
 */
public final class ResourceUtils {
    private static Context appContext;

    private ResourceUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static int getColor(int resId) {
        return appContext.getResources().getColor(resId, null);
    }
}
