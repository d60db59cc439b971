/*
 * Detects the cutout from a system property read by reflection and measures it with a framework
 * dimension. The padding step is the shared applyPadding.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

/** Xiaomi before Android 9: the system property ro.miui.notch and the framework's notch_height. */
public final class ThirdChoiceNotchHelper extends NotchScreenHelper {
    @Override
    public boolean isSupported(Context ctx) {
        try {
            // Reads the property through the hidden SystemProperties.getInt, with 0 as the
            // default.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0);
            // Only the value 1 means a notch. A missing property, or any reflection failure, gives
            // false.
            return Integer.valueOf(1).equals(value);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int measureNotchHeight(Context ctx, Window window) {
        // getIdentifier returns 0 when the framework has no such dimen, and then the height is 0.
        int id = ctx.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public void applyNotchPadding(Context ctx, Window window, ViewEdge[] edges) {
        applyPadding(ctx, window, edges);
    }

    @Override
    public void hideNotch(Context ctx, Window window) {
        // portrait and landscape may both use the notch area
        try {
            // Window.addExtraFlags is called by reflection. If it is missing, the error is only
            // logged.
            Window.class.getMethod("addExtraFlags", int.class).invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Throwable t) {
            LogUtil.error(t);
        }
    }
}
