package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;

/** The title bar of an SDK dialog page; back and close as ActivityTitleBar's. */
public class FragmentTitleBar extends ActivityTitleBar {
    public FragmentTitleBar(Context context) {
        super(context);
    }

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }
}
