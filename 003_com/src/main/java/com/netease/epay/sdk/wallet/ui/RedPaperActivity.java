package com.netease.epay.sdk.wallet.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/** The user's red packets: their web page (extra "key_redpaper_url"), with the user's login cookie. */
public class RedPaperActivity extends WebViewActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("key_redpaper_url"));
        getIntent().putExtra("withCookie", true);
        super.onCreateSdkActivity(savedInstanceState);
    }
}
