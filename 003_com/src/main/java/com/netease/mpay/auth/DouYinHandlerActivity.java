package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the video app's answer to an auth request (the app's entry activity by the partner's
 * naming convention extends it), hands it to the mpay flow that waits for it and finishes.
 */
public class DouYinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PartnerResponse.deliver(PartnerResponse.DOUYIN, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PartnerResponse.deliver(PartnerResponse.DOUYIN, intent);
        finish();
    }
}
