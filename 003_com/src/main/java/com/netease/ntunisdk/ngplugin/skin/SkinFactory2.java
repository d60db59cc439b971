package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The inflater factory of a plug-in's skin. The skin's views come from the plug-in manager
 * (com.netease.ntunisdk.ngplugin.PluginManager), which is not part of the app: with none, it makes
 * no view of its own and the inflater makes each one.
 */
public class SkinFactory2 implements LayoutInflater.Factory2 {
    private final String pluginKey;

    public SkinFactory2(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}
