package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.view.UniFixProgressBar;

import java.lang.reflect.Method;

/**
 * The patch screen's progress: the UiKit progress view when UiKit is in the app and shows,
 * else the screen's own bar and text. Progress runs from 0 to defaultProgress (a finished phase).
 */
public final class ProgressHelper {
    public interface ShowProgressListener {
        void startFix(boolean isFullScreenStyle);
    }

    private final Activity activity;
    public ShowProgressListener progressListener;
    public UniFixProgressBar defaultProgressBar;
    public TextView defaultTextView;
    public int defaultProgress = 100;
    public Object uiKitView;
    public Method dismissMethod;
    private int progress;

    public ProgressHelper(Activity activity, UniFixProgressBar progressBar, TextView textView) {
        this.activity = activity;
        defaultProgressBar = progressBar;
        defaultTextView = textView;
    }

    /** Shows the UiKit progress view with text; false when UiKit is not there or fails. */
    public boolean showUiKitProgress(String text) {
        if (!UiKitSupport.isSupported()) {
            return false;
        }
        try {
            Class<?> c = Class.forName(UiKitSupport.PROGRESS_CLASS);
            uiKitView = c.getConstructor(Activity.class).newInstance(activity);
            c.getMethod("show", String.class).invoke(uiKitView, text);
            dismissMethod = c.getMethod("dismiss");
            return true;
        } catch (Throwable e) {
            UniFixLog.error("ProgressHelper", "showUiKitProgress: " + e);
            uiKitView = null;
            return false;
        }
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(defaultProgress, value));
        if (uiKitView != null) {
            invokeUiKit("setProgress", int.class, progress);
        } else {
            applyDefault(defaultProgressBar, progress);
        }
    }

    /** Moves the progress on by step, up to defaultProgress. */
    public void updateProgress(int step) {
        setProgress(progress + step);
    }

    public void setText(String text) {
        if (uiKitView != null) {
            invokeUiKit("setText", String.class, text);
        } else {
            applyDefault(defaultTextView, text);
        }
    }

    private void invokeUiKit(String name, Class<?> type, Object arg) {
        try {
            uiKitView.getClass().getMethod(name, type).invoke(uiKitView, arg);
        } catch (Throwable e) {
            UniFixLog.error("ProgressHelper", name + ": " + e);
        }
    }

    public static void applyDefault(UniFixProgressBar progressBar, int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public static void applyDefault(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
