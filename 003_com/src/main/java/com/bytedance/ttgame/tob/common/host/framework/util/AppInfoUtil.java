package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the app the host runs in.
 */
public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /** A local test build: the app is debuggable. */
    public static boolean isLocalTest(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
