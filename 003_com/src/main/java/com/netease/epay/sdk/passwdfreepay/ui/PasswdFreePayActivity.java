/*
 * start puts the optional failure guide into the intent. onCreateSdkActivity reads it back and
 * shows the failure-guide fragment when it is present, otherwise the opening fragment.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.passwdfreepay.model.ResponseResultData;

/**
 * Hosts the password-free guides: the opening guide, or, with a failure's guide info, the guide
 * after a failed password-free payment.
 */
public class PasswdFreePayActivity extends FragmentDialogActivity {
    private static final String KEY_GUIDE_INFO = "key_guide_info";

    public static void start(Context context, ResponseResultData.PayFailGuideInfo guideInfo) {
        Intent intent = new Intent(context, PasswdFreePayActivity.class);
        // guideInfo may be null; the extra then reads back as null and the opening guide shows.
        intent.putExtra(KEY_GUIDE_INFO, guideInfo);
        // A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was shown, so adding one
        // again would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        ResponseResultData.PayFailGuideInfo guideInfo =
                (ResponseResultData.PayFailGuideInfo) getIntent().getSerializableExtra(KEY_GUIDE_INFO);
        LogicUtil.showFragmentInActivity(guideInfo == null ? OpenPasswdFreePayDialogFragment.getInstance()
                : PasswdFreePayFailedGuideDialogFragment.getInstance(guideInfo), this);
    }
}
