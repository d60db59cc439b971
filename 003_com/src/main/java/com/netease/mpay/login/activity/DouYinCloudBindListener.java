/*
 * Handles the reply of a DouYinCloudBindTask started by DouYinCloudPanelListener, with an optional
 * verify dialog. Failure dismisses that dialog only for errors that are not recoverable, then
 * shows the message and hides the panel's loading state. A migrate reply hides loading, goes back
 * from the mobile page and shows the migration tip again. Success dismisses the dialog and
 * finishes the activity with a LoginSuccessEvent.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.LoginSuccessEvent;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.DouYinCloudBindTask;
import com.netease.mpay.task.base.TaskCallback;

class DouYinCloudBindListener implements DouYinCloudBindTask.Callback {

    final Dialog dialog;
    final DouYinCloudPanelListener cloudPanelListener;

    DouYinCloudBindListener(final DouYinCloudPanelListener listener, final Dialog dialog) {
        cloudPanelListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(TaskCallback.ErrorCode r, String errorInfo) {
        if (dialog != null && !r.isRecoverable()) {
            dialog.dismiss();
        }
        cloudPanelListener.cloudListener.panelListener.loginActivity.toast(errorInfo);
        cloudPanelListener.cloudListener.panelListener.loginActivity.loginPanel.hideLoading();
    }

    @Override
    public void onMigrate(MigrateInfo info) {
        cloudPanelListener.cloudListener.panelListener.loginActivity.loginPanel.hideLoading();
        cloudPanelListener.cloudListener.panelListener.loginActivity.loginPanel.goBack();
        // The options shown after this tip restart the cloud login through
        // DouYinCloudAccountListener.
        cloudPanelListener.cloudListener.showDouYinCloudDialog(info, new DouYinCloudAccountListener(this));
    }

    @Override
    public void onSuccess(String msg, AuthResult auth) {
        if (dialog != null) {
            dialog.dismiss();
        }
        cloudPanelListener.cloudListener.panelListener.loginActivity.finishWithResult(new LoginSuccessEvent(msg, auth));
    }
}
