/*
 * The last-resort helper: isSupported always answers true, so it can serve any device. It reports
 * a notch height of 0, leaves hideNotch empty, and pads only through the base applyPadding.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

/** No known notch: no height, nothing to pad or hide. */
public final class FallbackNotchHelper extends NotchScreenHelper {
    @Override
    public boolean isSupported(Context ctx) {
        return true;
    }

    @Override
    public int measureNotchHeight(Context ctx, Window window) {
        return 0;
    }

    @Override
    public void applyNotchPadding(Context ctx, Window window, ViewEdge[] edges) {
        applyPadding(ctx, window, edges);
    }

    @Override
    public void hideNotch(Context ctx, Window window) {
    }
}
