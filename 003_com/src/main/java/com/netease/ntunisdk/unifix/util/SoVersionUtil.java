package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.ntunisdk.unifix_hotfix_library.util.UnityProjectUtil;

public final class SoVersionUtil {

    private SoVersionUtil() {
    }

    /** True when soVersionCode is a fixed so version, one that can go back to the app's own. */
    public static boolean check(Context ctx, int soVersionCode) {
        return soVersionCode != 0 && soVersionCode != UnityProjectUtil.getBaseVersion(ctx);
    }
}
