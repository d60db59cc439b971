package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Colours by name, so that a host may restyle the SDK: a colour resource of that name wins over
 * the default. A view whose contentDescription is "colorName|GradientDrawable" (or "colorName")
 * gets that colour as its background.
 */
public class LightDarkSupport {

    public static int getColor(Context context, String colorName, int defColorRes) {
        int id = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return context.getResources().getColor(id != 0 ? id : defColorRes);
    }

    public static void setLightOrDarkMode(Context context, View view) {
        CharSequence hint = view.getContentDescription();
        if (hint != null && hint.toString().startsWith("epaysdk_")) {
            String[] parts = hint.toString().split("\\|");
            int id = context.getResources().getIdentifier(parts[0], "color", context.getPackageName());
            if (id != 0) {
                int color = context.getResources().getColor(id);
                Drawable bg = view.getBackground();
                if (parts.length > 1 && "GradientDrawable".equals(parts[1]) && bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg.mutate()).setColor(color);
                } else {
                    view.setBackgroundColor(color);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLightOrDarkMode(context, group.getChildAt(i));
            }
        }
    }

    /** Tints the view's icon (an image, or a text's end drawable) in the colour. */
    public static void handleSuffixTint(View view, int color) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawableTintList(ColorStateList.valueOf(color));
        }
    }
}
