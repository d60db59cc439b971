package com.netease.epay.sdk.depositwithdraw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;

/**
 * After a card was added from the deposit or withdraw page: the page is brought back with the new
 * card (its quickPayId), which it loads with the cards again and chooses.
 */
public class DWTransparentActivity extends SdkActivity {
    private static final String EXTRA_QUICK_PAY_ID = "quickPayId";

    public static void startActivity(Activity activity, String quickPayId) {
        Intent intent = new Intent(activity, DWTransparentActivity.class);
        intent.putExtra(EXTRA_QUICK_PAY_ID, quickPayId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent back = new Intent(this, DepositWithdrawActivity.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        back.putExtra(EXTRA_QUICK_PAY_ID, getIntent().getStringExtra(EXTRA_QUICK_PAY_ID));
        startActivity(back);
        finish();
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return false;
    }
}
