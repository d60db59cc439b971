package com.netease.mobile.link;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/** The link pages use framework views only: returning null lets the inflater create each one. */
public final class InflaterFactory implements LayoutInflater.Factory {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
