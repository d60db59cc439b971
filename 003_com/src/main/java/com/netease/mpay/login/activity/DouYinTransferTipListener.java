/*
 * Listener for the cloud migration tip: confirm dismisses the dialog before running the follow-up
 * that shows the migration options, so both are not on screen together; cancel and dismiss leave
 * everything as it is.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.widget.dialog.ConfirmDialog;

class DouYinTransferTipListener implements ConfirmDialog.Listener {

    final Runnable onConfirm;
    final ConfirmDialog dialog;
    final DouYinCloudLoginListener cloudListener;

    DouYinTransferTipListener(final DouYinCloudLoginListener listener, ConfirmDialog dialog, Runnable onConfirm) {
        cloudListener = listener;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        onConfirm.run();
    }

    @Override
    public void onCancel() {
        // nop
    }

    @Override
    public void onDismiss() {
        // nop
    }
}
