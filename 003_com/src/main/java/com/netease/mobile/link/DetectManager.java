/*
 * A process-wide singleton that holds at most one spinner. start removes any earlier spinner, then
 * adds a new one centred over the activity's content. stop detaches the current spinner from its
 * parent and forgets it; with none showing it does nothing.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The waiting spinner shown while the link config and status are detected, until a page shows. */
public final class DetectManager {
    private static final DetectManager INSTANCE = new DetectManager();

    public static DetectManager getInstance() {
        return INSTANCE;
    }

    private ProgressBar spinner;

    private DetectManager() {
    }

    public void start(Activity activity) {
        // Calling stop first means repeated start calls never leave an earlier spinner on screen.
        stop();
        spinner = new ProgressBar(activity);
        activity.addContentView(spinner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void stop() {
        // If the spinner already has no ViewGroup parent, only the reference is dropped.
        if (spinner != null && spinner.getParent() instanceof ViewGroup) {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
        }
        spinner = null;
    }
}
