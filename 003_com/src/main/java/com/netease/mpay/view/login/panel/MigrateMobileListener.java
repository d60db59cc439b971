package com.netease.mpay.view.login.panel;

import com.netease.mpay.view.page.MigrateMobilePage;

/**
 * The migration's mobile page: a code asked for, and the code the mobile received (week) submitted.
 */
public interface MigrateMobileListener {
    void onSubmit(String week);

    void onRequestCode(MigrateMobilePage.CodeCallback callback);
}
