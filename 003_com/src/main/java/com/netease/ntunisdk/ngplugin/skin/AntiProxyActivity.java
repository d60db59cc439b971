package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

/**
 * A plug-in activity seen without its skin: the theme, resources and inflater it had before the
 * skin, everything else from the activity itself.
 */
public class AntiProxyActivity extends Activity {
    private final Resources.Theme theme;
    private final Resources resources;
    private final LayoutInflater inflater;

    public AntiProxyActivity(Resources.Theme theme, Resources resources, LayoutInflater inflater, Activity activity) {
        this.theme = theme;
        this.resources = resources;
        this.inflater = inflater;
        attachBaseContext(activity);
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return inflater;
        }
        return getBaseContext().getSystemService(name);
    }
}
