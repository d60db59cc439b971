package com.netease.mpay.pay.listener;

import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.activity.PayResultListener;
import com.netease.mpay.server.response.OrderInit;

/**
 * What a pay fragment asks of its checkstand: a pay made outside the SDK to be checked, a pay with
 * a channel, a message shown.
 */
public interface PayFragmentListener {
    void onExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, PayResultListener payEventListener);

    void onPay(OrderInit.PayChannel paidChannel);

    void onMessage(String message);
}
