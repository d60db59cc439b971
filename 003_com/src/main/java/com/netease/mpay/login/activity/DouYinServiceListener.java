/*
 * Listener for the cloud login's service-rule dialog: confirm opens the migrate token passed in as
 * a URL through the login activity; cancel and dismiss do nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.widget.dialog.ConfirmDialog;

class DouYinServiceListener implements ConfirmDialog.Listener {

    final String token;
    final DouYinCloudLoginListener cloudListener;

    DouYinServiceListener(final DouYinCloudLoginListener listener, String token) {
        cloudListener = listener;
        this.token = token;
    }

    @Override
    public void onConfirm() {
        cloudListener.panelListener.loginActivity.openUrl(token);
    }

    @Override
    public void onCancel() {
        // 不同意，啥都不干
    }

    @Override
    public void onDismiss() {
        // nop
    }
}
