/*
 * Shows a caller-supplied view in a title-less dialog pinned to the bottom of the activity at full
 * width. At most one dialog is held, and show() first dismisses any earlier one.
 */
package com.netease.epay.sdk.base.view.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** A sheet that slides up from the bottom with the given content. */
public class CustomActionSheet {
    private final Activity activity;
    private Dialog dialog;

    public CustomActionSheet(Activity activity) {
        this.activity = activity;
    }

    public void show(View content) {
        // Nothing is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so content shown before is detached from its old dialog
        // first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Done after setContentView, so the sheet fills the width and its height follows the
            // content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so isShow() stays false until the next show().
        dialog = null;
    }
}
