package com.netease.epay.sdk.base_card.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;

/**
 * A transparent page over the add-card flow that shows one SDK fragment as a full-screen dialog
 * (the SMS step, a bank's page, the card kinds, the retention offer); the fragment finishes it when
 * it closes.
 */
public class AddCardDialogActivity extends SdkActivity {
    /** The fragment handed over by startActivity, shown once the page is made. */
    private static SdkFragment pending;

    public static void startActivity(Activity activity, SdkFragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }
        pending = fragment;
        activity.startActivity(new Intent(activity, AddCardDialogActivity.class));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        SdkFragment fragment = pending;
        pending = null;
        if (fragment == null) {
            finish();
            return;
        }
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return false;
    }
}
