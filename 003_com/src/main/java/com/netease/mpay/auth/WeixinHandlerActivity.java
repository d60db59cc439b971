package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the chat app's answer to a pay (or auth) request (the app's entry activity by the
 * partner's naming convention extends it), hands it to the mpay flow that waits for it and
 * finishes.
 */
public class WeixinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PartnerResponse.deliver(PartnerResponse.WEIXIN, getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PartnerResponse.deliver(PartnerResponse.WEIXIN, intent);
        finish();
    }
}
