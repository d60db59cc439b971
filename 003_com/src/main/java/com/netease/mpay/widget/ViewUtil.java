package com.netease.mpay.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

/**
 * Screen checks of the login and pay pages, and view helpers of the pay pages.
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

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static View clickable(View view) {
        view.setClickable(true);
        return view;
    }

    /** A label's background. */
    public static void setDrawable(TextView view, int resId) {
        view.setBackgroundResource(resId);
    }
}
