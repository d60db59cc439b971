/*
 * Declares the checkstand side of the channel list's pays as a PaymentMode, with a DEFAULT for a
 * list that has no checkstand attached.
 */
package com.netease.mpay.pay.payment;

import com.netease.mpay.Logger;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.net.request.PayRequest;
import com.netease.mpay.pay.activity.PayResultListener;
import com.netease.mpay.server.response.OrderInit;

/**
 * The checkstand's side of the channel list's pays (the list's PaymentMode); DEFAULT, for a list
 * with no checkstand, only logs.
 */
public interface PaymentType extends PaymentMode {
    /**
     * Each method only logs a warning: no pay starts, and the PayResultListener given to
     * onExternalPay is never called, so a caller waiting on it gets no result.
     */
    PaymentType DEFAULT = new PaymentType() {
        @Override
        public void onExternalPay(PayRequest.Extra additionalInfo, String result, boolean success, PayResultListener listener) {
            Logger.log("PLACE_HOLDER warning: PaymentType.onExternalPay()");
        }

        @Override
        public void onPay(OrderInit.PayChannel channel) {
            Logger.log("PLACE_HOLDER warning: PaymentType.onPay()");
        }

        @Override
        public void onPayResult(OrderInit.PayChannel channel, int code, PaymentResult result, String message) {
            Logger.log("PLACE_HOLDER warning: PaymentType.onPayResult()");
        }
    };
}
