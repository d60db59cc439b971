/*
 * Handles every reply of a cloud login started by LoginPanelListener.startDouYinCloudLogin and
 * keeps the token that login used. Failure shows the message and success finishes with a
 * LoginSuccessEvent. An agreement request shows the mobile service rule prompt, whose agree
 * retries with the same token. A mobile request opens the panel's migrate-mobile page driven by
 * DouYinCloudPanelListener. A migrate reply shows a tip and then the options, and a service-rule
 * reply shows a dialog whose confirm opens the migrate token as a URL.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.ResString;
import com.netease.mpay.intent.LoginSuccessEvent;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.server.response.AuthResult;
import com.netease.mpay.task.DouYinCloudLoginTask;
import com.netease.mpay.task.MobileServiceRulePrompt;
import com.netease.mpay.task.base.TaskCallback;
import com.netease.mpay.view.login.panel.MigrateTokenListener;
import com.netease.mpay.widget.dialog.ConfirmDialog;

class DouYinCloudLoginListener implements DouYinCloudLoginTask.Callback {

    final String token;
    final LoginPanelListener panelListener;

    DouYinCloudLoginListener(final LoginPanelListener listener, String token) {
        panelListener = listener;
        this.token = token;
    }

    @Override
    public void onFailure(TaskCallback.ErrorCode r, String errorStr) {
        panelListener.loginActivity.toast(errorStr);
    }

    @Override
    public void onMigrate(MigrateInfo info) {
        showDouYinCloudDialog(info, new DouYinCloudMigrateListener(this));
    }

    @Override
    public void onSuccess(String msgId, AuthResult sdkAuth) {
        panelListener.loginActivity.finishWithResult(new LoginSuccessEvent(msgId, sdkAuth));
    }

    @Override
    public void onNeedAgreement(String serviceRule) {
        // 需要弹服务协议
        MobileServiceRulePrompt mobileServiceRuleTask = new MobileServiceRulePrompt(panelListener.loginActivity.activity, new DouYinCloudRuleListener(this));
        mobileServiceRuleTask.show();
    }

    @Override
    public void onNeedMobile(String migrateToken, String tip) {
        panelListener.loginActivity.loginPanel.showMigrateMobile(tip, new DouYinCloudPanelListener(this, migrateToken));
    }

    @Override
    public void onServiceRule(String error, String migrateToken) {
        showDouYinServiceDialog(error, migrateToken);
    }

    /**
     * Does nothing without a pending migration; a confirmed tip runs DouYinCloudShowRunnable,
     * which shows one or two options wired to the given listener.
     */
    void showDouYinCloudDialog(MigrateInfo migrate, MigrateTokenListener listener) {
        if (!migrate.needsMigrate()) return;
        showDouYinCloudTransferTip(panelListener.loginActivity.activity, migrate.tip,
                new DouYinCloudShowRunnable(this, migrate, listener));
    }

    private void showDouYinCloudTransferTip(Activity activity, String tip, Runnable runnable) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTrackingKeys("douyin_cloud_transfer_tip", "confirm", "", "cancel");
        // The migration tip text is formatted into the enter-tip string resource.
        dialog.show(ResString.format(activity, R.string.netease_mpay__douyin_cloud_migrate_enter_tip, tip),
                ResString.get(activity, R.string.netease_mpay__ok), null, new DouYinTransferTipListener(this, dialog, runnable));
    }

    private void showDouYinServiceDialog(String serviceRule, String migrateToken) {
        ConfirmDialog dialog = new ConfirmDialog(panelListener.loginActivity.activity);
        dialog.setTrackingKeys("douyin_transfer_service", "service", "", "cancel");
        dialog.show(serviceRule,
                ResString.get(panelListener.loginActivity.activity,
                        R.string.netease_mpay__oversea_realname_gm),
                null, new DouYinServiceListener(this, migrateToken));
    }
}
