/*
 * Receives the value picked in the migration options shown after a cloud login reply and restarts
 * the cloud login with an empty token, that value and MigrateCenter's current migrate token.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login.MigrateCenter;
import com.netease.mpay.task.DouYinCloudLoginTask;
import com.netease.mpay.view.login.panel.MigrateTokenListener;

class DouYinCloudMigrateListener implements MigrateTokenListener {

    final DouYinCloudLoginListener cloudListener;

    DouYinCloudMigrateListener(final DouYinCloudLoginListener listener) {
        cloudListener = listener;
    }

    @Override
    public void onToken(String week) {
        cloudListener.panelListener.startDouYinCloudLogin("",
                new DouYinCloudLoginTask.Params(week,
                        MigrateCenter.getInstance().getMigrateToken()));
    }
}
