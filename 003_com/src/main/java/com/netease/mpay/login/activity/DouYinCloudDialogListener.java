/*
 * Once the verify dialog passes, runs the cloud bind again with a null value and hands over the
 * dialog, so the bind result can dismiss it.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

class DouYinCloudDialogListener implements VerifyDialog.Listener {

    final DouYinCloudVerifyListener verifyListener;

    DouYinCloudDialogListener(final DouYinCloudVerifyListener listener) {
        verifyListener = listener;
    }

    @Override
    public void onVerified(Dialog dialog) {
        verifyListener.cloudPanelListener.loginWithDialog(null, dialog);
    }
}
