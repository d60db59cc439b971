package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

/** vivo before Android 9: the vendor's FtFeature notch flag; the notch is as high as the status bar. */
public final class FifthChoiceNotchHelper extends NotchScreenHelper {
    @Override
    public boolean isSupported(Context ctx) {
        try {
            return (Boolean) Class.forName("android.util.FtFeature")
                    .getMethod("isFeatureSupport", int.class).invoke(null, 0x00000020);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public int measureNotchHeight(Context ctx, Window window) {
        return FourthChoiceNotchHelper.statusBarHeight(ctx);
    }

    @Override
    public void applyNotchPadding(Context ctx, Window window, ViewEdge[] edges) {
        applyPadding(ctx, window, edges);
    }

    @Override
    public void hideNotch(Context ctx, Window window) {
        // the full-screen window already covers the notch area
    }
}
