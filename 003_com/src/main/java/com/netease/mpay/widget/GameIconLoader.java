/*
 * Returns the running app's own icon, loaded from its application info through the package
 * manager.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The game's icon: the app's own.
 */
public final class GameIconLoader {
    private GameIconLoader() {
    }

    public static Drawable getIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}
