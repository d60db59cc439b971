/*
 * Extends the base error view with a retry button and an exit button, both built in code and
 * appended after the base view's own children. Callers attach click handlers through the two
 * setters or reach the buttons through the getters.
 */
package com.netease.epay.sdk.h5c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.netease.epay.sdk.base.view.ErrorView;

/** The error view of an H5C page: the reason, a retry button and an exit button. */
public class H5CErrorView extends ErrorView {
    private final Button retryButton;
    private final Button exitButton;

    public H5CErrorView(Context context) {
        this(context, null);
    }

    public H5CErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The buttons are built here, so the final fields are set before any setter can run; the
        // one-argument constructor reaches this code with null attrs.
        retryButton = new Button(context);
        retryButton.setText("重新加载");
        addView(retryButton);
        exitButton = new Button(context);
        exitButton.setText("退出");
        addView(exitButton);
    }

    public void setOnRetryBtnClickListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    public void setExitListener(OnClickListener listener) {
        exitButton.setOnClickListener(listener);
    }

    public Button getRetryButton() {
        return retryButton;
    }

    public Button getExitButton() {
        return exitButton;
    }
}
