package com.netease.mobile.link;

import android.content.Context;
import android.view.Window;

/** OPPO before Android 9: the heteromorphism screen feature; the notch is as high as the status bar. */
public final class FourthChoiceNotchHelper extends NotchScreenHelper {
    @Override
    public boolean isSupported(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int measureNotchHeight(Context ctx, Window window) {
        return statusBarHeight(ctx);
    }

    @Override
    public void applyNotchPadding(Context ctx, Window window, ViewEdge[] edges) {
        applyPadding(ctx, window, edges);
    }

    @Override
    public void hideNotch(Context ctx, Window window) {
        // the full-screen window already covers the notch area
    }

    static int statusBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }
}
