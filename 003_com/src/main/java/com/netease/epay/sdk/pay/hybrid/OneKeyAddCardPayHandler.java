package com.netease.epay.sdk.pay.hybrid;

import android.content.Intent;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.hybrid.Hybrid;

import org.json.JSONObject;

/**
 * The one-key add-card page's "oneKeyAddCardResult": the card it bound (quickPayId) goes to the
 * card-pay page as the broadcast "action_one_key_add_card_finish".
 */
public class OneKeyAddCardPayHandler implements Hybrid.Handler {

    @Override
    public String handle(WebView webView, JSONObject params) {
        Intent intent = new Intent("action_one_key_add_card_finish");
        if (params != null && params.has("quickPayId")) {
            intent.putExtra("quickPayId", params.optString("quickPayId"));
        }
        LocalBroadcastManager.getInstance(webView.getContext().getApplicationContext()).sendBroadcast(intent);
        return null;
    }
}
