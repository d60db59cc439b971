/*
 * Uses the Android 9 display cutout. The notch height is the largest of the cutout's top, left and
 * right safe insets, read from the decor view's root insets. hideNotch lets the window lay out
 * into short-edge cutouts. Below API 28, or without a window, each method gives 0 or does nothing.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/** Android 9 and later: the display cutout of the window's insets. */
public final class FirstChoiceNotchHelper extends NotchScreenHelper {
    @Override
    public boolean isSupported(Context ctx) {
        return Build.VERSION.SDK_INT >= 28;
    }

    @Override
    public int measureNotchHeight(Context ctx, Window window) {
        // The version is checked again here, apart from isSupported, so a direct call on an older
        // system never touches DisplayCutout.
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        // getRootWindowInsets is null before the decor view is attached, which yields a height of
        // 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // The bottom inset is ignored. For example, a landscape cutout with top 0, left 80 and
        // right 0 gives 80.
        return Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    @Override
    public void applyNotchPadding(Context ctx, Window window, ViewEdge[] edges) {
        applyPadding(ctx, window, edges);
    }

    @Override
    public void hideNotch(Context ctx, Window window) {
        if (window == null || Build.VERSION.SDK_INT < 28) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The changed attributes only take effect once they are written back with setAttributes.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }
}
