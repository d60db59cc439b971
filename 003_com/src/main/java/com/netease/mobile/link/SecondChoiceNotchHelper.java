/*
 * Finds, measures and opens up the display cutout through a vendor framework class, found by
 * reflection. The padding step is the shared applyPadding of NotchScreenHelper.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/** Huawei before Android 9: the notch API of the vendor's framework (HwNotchSizeUtil). */
public final class SecondChoiceNotchHelper extends NotchScreenHelper {
    private static final String UTIL = "com.huawei.android.util.HwNotchSizeUtil";

    @Override
    public boolean isSupported(Context ctx) {
        try {
            // If the class or method is missing, or the call throws, the answer is false, so
            // devices without this framework report no notch.
            return (Boolean) Class.forName(UTIL).getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int measureNotchHeight(Context ctx, Window window) {
        try {
            // The second entry of the returned array is taken as the height. A null array, or one
            // with fewer than two entries, gives 0.
            int[] size = (int[]) Class.forName(UTIL).getMethod("getNotchSize").invoke(null);
            return size != null && size.length > 1 ? size[1] : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    @Override
    public void applyNotchPadding(Context ctx, Window window, ViewEdge[] edges) {
        applyPadding(ctx, window, edges);
    }

    @Override
    public void hideNotch(Context ctx, Window window) {
        // FLAG_NOTCH_SUPPORT: the window may draw into the notch area
        try {
            WindowManager.LayoutParams attributes = window.getAttributes();
            Class<?> ex = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // The vendor wrapper is built around the window's current attributes.
            Object params = ex.getConstructor(WindowManager.LayoutParams.class).newInstance(attributes);
            Method add = ex.getMethod("addHwFlags", int.class);
            add.invoke(params, 0x00010000);
            // The same attributes object is set back on the window after the wrapper has added the
            // flag. A failure is only logged.
            window.setAttributes(attributes);
        } catch (Throwable t) {
            LogUtil.error(t);
        }
    }
}
