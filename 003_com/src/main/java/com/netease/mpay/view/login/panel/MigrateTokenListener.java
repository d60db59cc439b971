package com.netease.mpay.view.login.panel;

/**
 * The migration option the user took: its token (week).
 */
public interface MigrateTokenListener {
    void onToken(String week);
}
