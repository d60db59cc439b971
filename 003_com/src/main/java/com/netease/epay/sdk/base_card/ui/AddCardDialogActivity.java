package com.netease.epay.sdk.base_card.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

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
    /** The fragment shown, shown again when the page is made again (turned): it holds its flow. */
    private static SdkFragment shown;

    public static void startActivity(Activity activity, SdkFragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }
        pending = fragment;
        activity.startActivity(new Intent(activity, AddCardDialogActivity.class));
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        SdkFragment fragment = savedInstanceState == null ? pending : shown;
        pending = null;
        if (fragment == null) {
            finish();
            return;
        }
        // the copy the fragment manager brought back has lost the flow, so the shown one replaces it
        Fragment restored = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
        if (restored != null) {
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        shown = fragment;
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        return false;
    }
}
