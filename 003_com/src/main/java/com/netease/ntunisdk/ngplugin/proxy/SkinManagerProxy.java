package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The skin of one plug-in: whether it applies, and the resources, theme and view ids that an
 * activity takes from it. A skin's resources come from the plug-in manager
 * (com.netease.ntunisdk.ngplugin.PluginManager), which is not part of the app: with none, the
 * activity's own resources, theme and ids stand.
 */
public class SkinManagerProxy {
    private boolean applySkin = true;
    private Resources baseResources;

    public boolean getApplySkin() {
        return applySkin;
    }

    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }

    /** A layout that failed to inflate with the skin turns the skin off for good. */
    public void setForceShutdownSkin(boolean shutdown, Activity activity) {
        if (shutdown) {
            applySkin = false;
        }
    }

    public void init(Context context, Resources base) {
        baseResources = base;
    }

    public Resources.Theme getTheme(Resources.Theme base) {
        return base;
    }

    public void updateResourcesConfig(Configuration config, DisplayMetrics metrics) {
    }

    public Resources getResources() {
        return baseResources;
    }

    /** The skin's id for a view id of the app. */
    public int getId(int id) {
        return id;
    }
}
