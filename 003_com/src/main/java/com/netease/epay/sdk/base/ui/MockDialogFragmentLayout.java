package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root of a full-screen dialog fragment: a dimmed screen with the content at the bottom (or
 * centred), so that it looks like a bottom or centre dialog.
 */
public class MockDialogFragmentLayout extends FrameLayout {
    private final View content;

    public MockDialogFragmentLayout(Context context, View content) {
        super(context);
        this.content = content;
        setBackgroundColor(0x80000000);
        ViewGroup.LayoutParams given = content.getLayoutParams();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                given != null && given.height > 0 ? given.height : LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        addView(content, params);
    }

    public View getContent() {
        return content;
    }

    /** Puts the content at the bottom or in the centre. */
    public void setContentGravity(int gravity) {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.gravity = gravity;
        content.setLayoutParams(params);
    }
}
