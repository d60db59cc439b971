package com.netease.mpay;

import android.content.Context;

/**
 * String lookups of the server responses; the same as ResourceUtils.
 */
public final class ResUtils {
    private ResUtils() {
    }

    public static String getString(Context context, int resId, Object... args) {
        return args.length == 0 ? ResourceUtils.getString(context, resId) : ResourceUtils.formatString(context, resId, args);
    }
}
