package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The inflater of a skinned plug-in activity: a copy of the activity's inflater (with its
 * factories) that makes the framework's views by their short names, as the system's does.
 */
public class SkinLayoutInflater extends LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
    private final String pluginKey;

    public SkinLayoutInflater(LayoutInflater original, Context context, String pluginKey) {
        super(original, context);
        this.pluginKey = pluginKey;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new SkinLayoutInflater(this, newContext, pluginKey);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return super.onCreateView(name, attrs);
    }

    public LayoutInflater getSelf() {
        return this;
    }
}
