package com.netease.mpay;

import android.content.Context;

/**
 * String lookups of the login pages; the same as ResourceUtils.
 */
public final class ResString {
    private ResString() {
    }

    public static String get(Context context, int resId) {
        return ResourceUtils.getString(context, resId);
    }

    public static String format(Context context, int resId, Object... args) {
        return ResourceUtils.formatString(context, resId, args);
    }
}
