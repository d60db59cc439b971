/*
 * Drives the migrate-mobile page shown when a cloud login needs a phone number, and keeps the
 * migrate token from that reply. A code request runs MigrateCodeTask, whose replies go to
 * DouYinCloudVerifyListener. A submit runs the bind through loginWithDialog with no dialog, and a
 * passed verify dialog runs it again with a null value and that dialog.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.task.DouYinCloudBindTask;
import com.netease.mpay.task.MigrateCodeTask;
import com.netease.mpay.view.login.panel.MigrateMobileListener;
import com.netease.mpay.view.page.MigrateMobilePage;

class DouYinCloudPanelListener implements MigrateMobileListener {

    final DouYinCloudLoginListener cloudListener;
    final String token;

    DouYinCloudPanelListener(final DouYinCloudLoginListener listener, String token) {
        cloudListener = listener;
        this.token = token;
    }

    /**
     * Both paths send the same stored token; the dialog, if given, is dismissed by
     * DouYinCloudBindListener on success or on an error that is not recoverable.
     */
    final void loginWithDialog(String week, final Dialog dialog) {
        DouYinCloudBindTask loginTask = new DouYinCloudBindTask(
                this.cloudListener.panelListener.loginActivity.activity, ((LoginIntent) cloudListener.panelListener.loginActivity.intentData).getGameId(),
                ((LoginIntent) this.cloudListener.panelListener.loginActivity.intentData).getChannel(),
                ((LoginIntent) this.cloudListener.panelListener.loginActivity.intentData).getClientInfo(),
                token, week, new DouYinCloudBindListener(this, dialog));
        loginTask.execute();
    }

    @Override
    public void onSubmit(String week) {
        loginWithDialog(week, null);
    }

    @Override
    public void onRequestCode(MigrateMobilePage.CodeCallback callback) {
        new MigrateCodeTask(this.cloudListener.panelListener.loginActivity.activity, ((LoginIntent) this.cloudListener.panelListener.loginActivity.intentData).getGameId(),
                ((LoginIntent) this.cloudListener.panelListener.loginActivity.intentData).getChannel(),
                token,
                new DouYinCloudVerifyListener(this, callback)
        ).execute();
    }
}
