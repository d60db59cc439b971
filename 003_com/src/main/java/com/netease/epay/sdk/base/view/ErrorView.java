/*
 * Shows a centred message for a page load that failed and makes itself visible.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shown in place of a web page that failed to load: the reason and its code. */
public class ErrorView extends LinearLayout {
    private final TextView tvError;
    private String errorInfo;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvError = new TextView(context);
        tvError.setGravity(Gravity.CENTER);
        addView(tvError);
    }

    public void showError(int code, String reason) {
        // For example, showError(404, "Not Found") stores "404:Not Found" and displays
        // "页面加载失败\nNot Found(404)".
        errorInfo = code + ":" + reason;
        tvError.setText("页面加载失败\n" + reason + "(" + code + ")");
        setVisibility(VISIBLE);
    }

    /**
     * Returns null until showError has run.
     */
    public String getErrorInfo() {
        return errorInfo;
    }
}
