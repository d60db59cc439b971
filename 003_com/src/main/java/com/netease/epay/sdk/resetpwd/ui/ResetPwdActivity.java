package com.netease.epay.sdk.resetpwd.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.resetpwd.ResetPwdController;

/** Hosts the pages of the business its extra "key" names ("resetPwd" or "setShortPwd"), over the caller's page. */
public class ResetPwdActivity extends FragmentDialogActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        ResetPwdController controller = ControllerRouter.getController(getIntent().getStringExtra("key"));
        if (controller == null) {
            finish();
        } else if (savedInstanceState == null) {
            controller.showPages(this);
        }
    }
}
