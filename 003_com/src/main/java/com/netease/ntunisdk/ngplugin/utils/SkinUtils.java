package com.netease.ntunisdk.ngplugin.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.SkinManagerProxy;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;

/**
 * Skin helpers of the plug-in activities.
 */
public class SkinUtils {

    /** Puts the skin's factory on the activity's own inflater, unless it has one. */
    public static void hookLayoutInflater(Activity activity, String pluginKey) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (inflater.getFactory() == null) {
            inflater.setFactory2(new SkinFactory2(pluginKey));
        }
    }

    /** Points the anchors of a view's RelativeLayout rules at the skin's view ids. */
    public static void updateRelativeLayoutLayoutParams(View view, String pluginKey) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        SkinManagerProxy skin = PluginManagerProxy.getInstance(pluginKey).getSkinManagerProxy();
        int[] rules = params.getRules();
        for (int verb = 0; verb < rules.length; verb++) {
            if (rules[verb] != 0 && rules[verb] != RelativeLayout.TRUE) {
                params.addRule(verb, skin.getId(rules[verb]));
            }
        }
        view.setLayoutParams(params);
    }
}
