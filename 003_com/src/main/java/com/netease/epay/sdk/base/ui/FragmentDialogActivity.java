package com.netease.epay.sdk.base.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base0.R;

/** A transparent activity that shows the SDK's dialogs, and pages in R.id.fragment_content. */
public abstract class FragmentDialogActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment);
    }
}
