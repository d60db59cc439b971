/*
 * A horizontal progress bar that mirrors each progress change into an optional percent label and
 * an optional listener. Both are plain fields that can be set at any time and are checked for null
 * on every update.
 */
package com.netease.ntunisdk.unifix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;

/**
 * The patch screen's horizontal bar: shows its percent in the text view it is given and tells its
 * listener every change.
 */
public class UniFixProgressBar extends ProgressBar {
    private UFProgressBarListener listener;
    private TextView textView;

    public UniFixProgressBar(Context context) {
        this(context, null);
    }

    public UniFixProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style attribute gives the horizontal
        // look even when the bar is built in code without attributes.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setOnProgressBarListener(UFProgressBarListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        int max = getMax();
        if (textView != null && max > 0) {
            // getProgress is read back because the superclass clamps the value to its range.
            // Integer division truncates, so 37 of 200 shows "18%". A max of 0 skips the label and
            // avoids dividing by zero.
            textView.setText(getProgress() * 100 / max + "%");
        }
        if (listener != null) {
            listener.onProgressChange(getProgress(), max);
        }
    }
}
