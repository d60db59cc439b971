package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

public final class BackgroundUtils {

    private BackgroundUtils() {
    }

    /** The background picture of UNIFIX_BACKGROUND_PICTURE, or null when there is none. */
    public static BitmapDrawable getBackground(Context ctx) {
        return DynamicBgImageUtil.getBgDrawable(ctx);
    }
}
