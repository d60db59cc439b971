package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

/**
 * Hears what a pay made outside the SDK (the payment SDK, a partner app, a scanned QR code) came
 * to, once the pay server was asked about the order.
 */
public interface PayResultListener {
    void onPayResult(int code, PaymentResult result, String msg);
}
