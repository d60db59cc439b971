package com.netease.mobile.link;

import android.view.Window;
import android.view.WindowManager;

/** Window style of the link pages: the keyboard resizes the page, content may use the notch area. */
public final class WindowStyler {
    private WindowStyler() {
    }

    public static void apply(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        NotchScreenHelper helper = NotchScreenHelper.getInstance(window.getContext());
        if (helper != null) {
            helper.hideNotch(window.getContext(), window);
        }
    }
}
