package com.netease.mpay.pay.payment;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.activity.PayResultListener;
import com.netease.mpay.server.response.OrderInit;

/**
 * What a channel of the list asks of the checkstand when the channel is paid in the list itself
 * (a QR channel's code): a pay made outside the SDK to be checked, a pay, a pay's result.
 */
public interface PaymentMode {
    void onExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, PayResultListener listener);

    void onPay(OrderInit.PayChannel channel);

    void onPayResult(OrderInit.PayChannel channel, int code, PaymentResult result, String message);

    PaymentMode DEFAULT = PaymentType.DEFAULT;
}
