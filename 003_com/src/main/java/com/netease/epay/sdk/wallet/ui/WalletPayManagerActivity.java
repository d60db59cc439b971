package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.wallet.R;

/**
 * The wallet's pay settings: fingerprint pay (the "finger" business), and where the pay password is
 * changed (shown unless extra "showModifyPwdHint" is false).
 */
public class WalletPayManagerActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_wallet_pay_manager);
        boolean showModifyPwdHint = getIntent().getBooleanExtra("showModifyPwdHint", true);
        findViewById(R.id.tv_modify_pwd_hint).setVisibility(showModifyPwdHint ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_finger).setOnClickListener(v -> ControllerRouter.route("finger",
                WalletPayManagerActivity.this, ControllerJsonBuilder.getFingerOpenDirectly("wallet"), null));
    }
}
