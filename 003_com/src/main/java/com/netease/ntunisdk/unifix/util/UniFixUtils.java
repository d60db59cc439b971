package com.netease.ntunisdk.unifix.util;

import android.content.Context;

/**
 * Paths and device facts of UniFix.
 */
public class UniFixUtils {

    /** The UniFix directory (app_uf), where the patch and its info files are kept. */
    public static String getDir(Context ctx) {
        return ctx.getDir("uf", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
