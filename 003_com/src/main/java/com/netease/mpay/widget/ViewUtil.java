package com.netease.mpay.widget;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen checks of the login pages.
 */
public final class ViewUtil {
    private ViewUtil() {
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources().getConfiguration());
    }

    private static boolean isTablet(Configuration config) {
        return config.smallestScreenWidthDp >= 600;
    }

    /** Whether the new configuration lays the panel out otherwise than the one it was built for. */
    public static boolean hasLayoutChanged(boolean wasTablet, Configuration newConfig) {
        return isTablet(newConfig) != wasTablet;
    }
}
