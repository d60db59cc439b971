/*
 * Process-wide holder for one TextProgressDialog. getInstance lazily creates the singleton under a
 * class lock. showProgress builds the dialog from the given activity on first use, then reuses it
 * with the new listener. dismissProgress hides the dialog and drops it, so the next show builds a
 * fresh one.
 */
package com.netease.ntunisdk.netease_douyinlink.widget;

import android.app.Activity;

import com.netease.ntunisdk.netease_douyinlink.widget.life.LifeCycleListener;

public class ProgressImpl {
    private static ProgressImpl progressImpl;

    private ProgressImpl() {
    }

    public static ProgressImpl getInstance() {
        synchronized (ProgressImpl.class) {
            if (progressImpl == null) {
                progressImpl = new ProgressImpl();
            }
        }
        return progressImpl;
    }

    private TextProgressDialog mProgress;

    public void showProgress(Activity parent) {
        showProgress(parent, null);
    }

    public void showProgress(Activity parent, LifeCycleListener listener) {
        // A missing or finishing activity shows nothing, so no dialog is attached to it.
        if (parent == null || parent.isFinishing()) {
            return;
        }
        // A dialog already held keeps the activity it was first built with, even when a different
        // parent is passed on a later call.
        if (mProgress == null) {
            mProgress = TextProgressDialog.newInstance(parent, false, listener);
        }
        mProgress.setListener(listener);
        mProgress.showProgress();
    }

    public void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismissProgress();
            mProgress = null;
        }
    }
}
