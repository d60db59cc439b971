/*
 * A horizontal progress bar for web-page loading, whose progress runs on a 0–100 scale.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The thin loading bar over a web page. */
public class SwebProgressBar extends ProgressBar {
    public SwebProgressBar(Context context) {
        this(context, null);
    }

    public SwebProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute, so XML attributes can
        // still override it.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
