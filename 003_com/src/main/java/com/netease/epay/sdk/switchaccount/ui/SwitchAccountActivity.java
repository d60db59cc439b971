/*
 * Shows SwitchAccountFragment while a "switchAccount" controller is registered; without one the
 * activity finishes.
 */
package com.netease.epay.sdk.switchaccount.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

/** Hosts the page of the "switchAccount" business, over the caller's page. */
public class SwitchAccountActivity extends FragmentDialogActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        if (ControllerRouter.getController("switchAccount") == null) {
            finish();
        } else if (savedInstanceState == null) {
            LogicUtil.showFragmentKeepAll(new SwitchAccountFragment(), "switchAccount", this);
        }
    }
}
