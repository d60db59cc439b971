/*
 * Runs after the cloud migration tip is confirmed: two options show the panel's option list and
 * one option shows the single-option view, both wired to the given listener; any other count shows
 * nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.view.login.panel.MigrateTokenListener;

class DouYinCloudShowRunnable implements Runnable {

    final MigrateInfo migrate;
    final MigrateTokenListener listener;
    final DouYinCloudLoginListener cloudListener;

    DouYinCloudShowRunnable(final DouYinCloudLoginListener listener, MigrateInfo migrate, MigrateTokenListener loginListener) {
        this.cloudListener = listener;
        this.migrate = migrate;
        this.listener = loginListener;
    }

    @Override
    public void run() {
        if (migrate.options.size() == 2) {
            cloudListener.panelListener.loginActivity.loginPanel.showMigrateOptions(listener);
        } else if (migrate.options.size() == 1) {
            cloudListener.panelListener.loginActivity.loginPanel.showMigrateOption(listener);
        }
    }
}
