/*
 * Builds outline backgrounds in a chosen colour for the caller to apply.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.epay.sdk.base.util.UiUtil;

/** A button outlined in a colour. */
public class StrokeColorButton extends Button {
    public StrokeColorButton(Context context) {
        super(context);
    }

    public StrokeColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A rounded outline (4dp corners, 1dp stroke) in the colour. */
    public Drawable getCustomDrawableAllRadius(int color) {
        // A new drawable is made on each call. The fill is transparent, and dp2px turns the 4dp
        // radius and 1dp stroke into pixels for the screen density.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(UiUtil.dp2px(getContext(), 4));
        drawable.setStroke(UiUtil.dp2px(getContext(), 1), color);
        drawable.setColor(0x00000000);
        return drawable;
    }
}
