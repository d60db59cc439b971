package com.netease.mpay.intent;

import com.netease.mpay.PaymentResult;

/**
 * The result that a pay page ends with: the order, the channel's status code, what the pay came to
 * and its message, and the channel.
 */
public class PayResultIntent {
    public final BasePayIntent request;
    private String orderId;
    private int code;
    private PaymentResult result;
    private String message;
    private String channelKey;

    public PayResultIntent(BasePayIntent request) {
        this.request = request;
    }

    public PayResultIntent setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PayResultIntent setResult(int code, PaymentResult result, String message) {
        this.code = code;
        this.result = result;
        this.message = message;
        return this;
    }

    public PayResultIntent setChannelKey(String channelKey) {
        this.channelKey = channelKey;
        return this;
    }

    public PayEvent toEvent() {
        return new PayEvent(orderId, code, result, message, channelKey);
    }
}
