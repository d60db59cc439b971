/*
 * Shows the risk challenge that the registered "risk" controller picks; with no such controller
 * the activity finishes at once.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.RiskController;

/** Hosts the risk challenge when the caller is no SDK page. */
public class RiskActivity extends FragmentDialogActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        RiskController controller = ControllerRouter.getController("risk");
        if (controller == null) {
            finish();
        } else if (savedInstanceState == null) {
            LogicUtil.showFragmentKeepAll(controller.newChallenge(), "risk", this);
        }
    }
}
