/*
 * Passes MigrateCodeTask replies on to the migrate-mobile page's code callback, skipping it when
 * it is null. When extra verification is required, a VerifyDialog is shown, and passing it runs
 * the bind at once through DouYinCloudDialogListener.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.migrate.VerifyInfo;
import com.netease.mpay.task.MigrateCodeTask;
import com.netease.mpay.view.page.MigrateMobilePage;

class DouYinCloudVerifyListener implements MigrateCodeTask.Callback {

    final MigrateMobilePage.CodeCallback callback;
    final DouYinCloudPanelListener cloudPanelListener;

    DouYinCloudVerifyListener(final DouYinCloudPanelListener listener, MigrateMobilePage.CodeCallback callback) {
        cloudPanelListener = listener;
        this.callback = callback;
    }

    @Override
    public void onCodeFailed(String errorStr) {
        if (callback != null)
            callback.onFailed();

    }

    @Override
    public void onVerifyRequired(String weak, VerifyInfo verify) {
        VerifyDialog.show(cloudPanelListener.cloudListener.panelListener.loginActivity.activity, verify, new DouYinCloudDialogListener(this));
    }

    @Override
    public void onCodeSent() {
        if (callback != null)
            callback.onSent();
    }
}
