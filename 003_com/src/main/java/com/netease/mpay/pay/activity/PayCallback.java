package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

/**
 * Hears of a pay with a channel: its result (the channel's status code, what the pay came to and
 * its message), and messages for the user on the way.
 */
public interface PayCallback {
    void onResult(int code, PaymentResult result, String msg);

    void onMessage(String message);
}
