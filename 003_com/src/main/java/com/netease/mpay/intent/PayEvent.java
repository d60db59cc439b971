package com.netease.mpay.intent;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;

/**
 * The outcome of a pay page: a pay's result (the order, the channel's status code, what the pay
 * came to, its message and channel), or, with a return target, where the user goes on from a page
 * that made no pay. Result codes: RESULT_OK paid, RESULT_CANCELED left or returned, 1 not paid.
 */
public class PayEvent extends LoginEvent {
    public static final int RESULT_NOT_PAID = Activity.RESULT_FIRST_USER;

    public enum ReturnTarget {
        CONTINUE_PAY, CONTINUE_DEPOSIT, GAME
    }

    public String orderId;
    public int code;
    public PaymentResult result;
    public String message;
    public OrderInit.PayChannel channel = OrderInit.PayChannel.EMPTY;
    public ReturnTarget returnTarget;

    PayEvent() {
    }

    public PayEvent(String orderId, int code, PaymentResult result, String message, String channelKey) {
        this.orderId = orderId;
        this.code = code;
        this.result = result;
        this.message = message;
        this.channel = channelOf(channelKey);
    }

    public PayEvent(ReturnTarget returnTarget) {
        this.returnTarget = returnTarget;
        this.result = PaymentResult.CANCEL;
    }

    private static OrderInit.PayChannel channelOf(String key) {
        OrderInit.PayChannel channel = new OrderInit.PayChannel();
        channel.channelKey = key == null ? "" : key;
        return channel;
    }

    /** A paid order ends the pay: no other page may pay it again. */
    public boolean isFinal() {
        return result == PaymentResult.SUCCESS;
    }

    @Override
    public int resultCode() {
        if (result == PaymentResult.SUCCESS) {
            return Activity.RESULT_OK;
        }
        return result == PaymentResult.CANCEL ? Activity.RESULT_CANCELED : RESULT_NOT_PAID;
    }

    @Override
    protected void writeTo(Bundle extras) {
        extras.putString("order_id", orderId);
        extras.putInt("code", code);
        extras.putString("result", result == null ? null : result.name());
        extras.putString("message", message);
        extras.putString("channel_key", channel.channelKey);
        extras.putString("return_target", returnTarget == null ? null : returnTarget.name());
    }

    @Override
    protected void readFrom(Bundle extras) {
        orderId = extras.getString("order_id");
        code = extras.getInt("code");
        String name = extras.getString("result");
        result = name == null ? null : PaymentResult.valueOf(name);
        message = extras.getString("message");
        channel = channelOf(extras.getString("channel_key"));
        String target = extras.getString("return_target");
        returnTarget = target == null ? null : ReturnTarget.valueOf(target);
    }
}
