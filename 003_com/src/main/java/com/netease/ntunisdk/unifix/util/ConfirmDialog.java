/*
 * The constructor only builds the AlertDialog from the Builder's fields. Nothing appears until
 * show is called, and dismiss closes the dialog from code.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog that can't be cancelled, with a primary button (the choice true, e.g. retry) and an
 * optional secondary one (false, e.g. exit or skip).
 */
public final class ConfirmDialog {
    private final AlertDialog dialog;

    public interface OnChoice {
        void onChoice(boolean isPrimary);
    }

    public static class Builder {
        public String title;
        public String message;
        public String primaryButtonText;
        public String secondaryButtonText;

        public Builder() {
        }
    }

    /**
     * Because the dialog can't be cancelled, the back key and touches outside it don't close it.
     * It ends only through a button, which calls onChoice and closes the dialog.
     */
    public ConfirmDialog(Activity activity, Builder builder, final OnChoice onChoice) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(false)
                .setPositiveButton(builder.primaryButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onChoice.onChoice(true);
                    }
                });
        // With no secondary text the dialog has one button, and onChoice is only ever called with
        // true.
        if (builder.secondaryButtonText != null) {
            b.setNegativeButton(builder.secondaryButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onChoice.onChoice(false);
                }
            });
        }
        dialog = b.create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
