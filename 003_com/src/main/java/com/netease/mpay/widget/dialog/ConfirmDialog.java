/*
 * Builds and shows an alert dialog. A tap on confirm logs a tracking click named page, underscore,
 * key, before the listener is told. A cancel button exists only when a cancel text is given, and
 * it does the same. onDismiss fires after either button closes the dialog, and also on any other
 * dismissal.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.netease.mpay.widget.Tracker;

/**
 * A message with a confirm button and, when it has a text, a cancel button.
 */
public class ConfirmDialog {
    public interface Listener {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    private final Activity activity;
    /**
     * Holds the last dialog shown; dismiss closes only this one, so after a second show the
     * earlier dialog must close some other way.
     */
    private AlertDialog dialog;
    private String page;
    private String confirmKey;
    private String cancelKey;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    /** The tracking keys: the page, its confirm, its message, its cancel. */
    public void setTrackingKeys(String page, String confirmKey, String messageKey, String cancelKey) {
        this.page = page;
        this.confirmKey = confirmKey;
        this.cancelKey = cancelKey;
    }

    public void show(String message, String confirm, String cancel, final Listener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(confirm, (d, which) -> {
                    // Without setTrackingKeys, page and the key are null and the click is logged
                    // as null_null.
                    Tracker.getInstance().trackClick(activity, page + "_" + confirmKey);
                    listener.onConfirm();
                });
        // A null cancel text gives a dialog with only the confirm button.
        if (cancel != null) {
            builder.setNegativeButton(cancel, (d, which) -> {
                Tracker.getInstance().trackClick(activity, page + "_" + cancelKey);
                listener.onCancel();
            });
        }
        dialog = builder.setOnDismissListener(d -> listener.onDismiss()).show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
