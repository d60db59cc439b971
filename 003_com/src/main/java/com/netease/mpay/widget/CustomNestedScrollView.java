/*
 * Extends NestedScrollView so that a listener hears each fling velocity once the view has started
 * the fling, and adds a check for being scrolled to the bottom.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that reports its flings and whether it is scrolled to the bottom.
 */
public class CustomNestedScrollView extends NestedScrollView {
    public interface OnFlingListener {
        void onFling(int velocityY);
    }

    private OnFlingListener onFlingListener;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        onFlingListener = listener;
    }

    @Override
    public void fling(int velocityY) {
        // The fling starts first; the listener is then told its velocity.
        super.fling(velocityY);
        if (onFlingListener != null) {
            onFlingListener.onFling(velocityY);
        }
    }

    public boolean hasScroll2Bottom() {
        // canScrollVertically(1) asks whether content remains below, so content shorter than the
        // view also counts as at the bottom.
        return !canScrollVertically(1);
    }
}
