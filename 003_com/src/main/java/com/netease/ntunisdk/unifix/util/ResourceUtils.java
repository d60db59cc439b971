package com.netease.ntunisdk.unifix.util;

import android.content.Context;

/**
 * Looks up the app's resources by name (the patch screen's layout, views and texts).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getResId(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** The string's text, or "" when there is no such string. */
    public static String getString(Context ctx, String name) {
        int id = getResId(ctx, name, "string");
        return id == 0 ? "" : ctx.getString(id);
    }
}
