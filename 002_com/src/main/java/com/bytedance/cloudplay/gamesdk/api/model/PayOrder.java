/*
 * Holds a payable order's fields, fixed at construction. isValid tells whether the required ones
 * are filled, and a mutable outcome records how the order request ended. outcome starts at -1 and
 * is meant to be set to RESULT_OK or RESULT_TEENAGER.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import android.text.TextUtils;

/**
 * A game order to pay: its id, amount in cents, goods and a pass-through extra. outcome tells how the
 * order request ended.
 */
public class PayOrder {
    /**
     * Values for outcome; -1, its initial value, is neither of them.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_TEENAGER = 1;

    private final String orderId;
    private final long orderAmount;
    private final String goodsId;
    private final String goodsName;
    private final String extra;
    private int outcome = -1;

    public PayOrder(String orderId, long orderAmount, String goodsId, String goodsName, String extra) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        // A null extra becomes "", so getExtra never returns null.
        this.extra = extra == null ? "" : extra;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Needs non-empty id, goods id and goods name and an amount above 0; e.g. amount 0 or an empty
     * goods name makes it invalid. extra is not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(orderId) && orderAmount > 0 && !TextUtils.isEmpty(goodsId)
                && !TextUtils.isEmpty(goodsName);
    }

    public int getOutcome() {
        return outcome;
    }

    public void setOutcome(int outcome) {
        this.outcome = outcome;
    }

    @Override
    public String toString() {
        return "PayOrder{orderId='" + orderId + "', orderAmount=" + orderAmount + ", goodsId='" + goodsId
                + "', goodsName='" + goodsName + "'}";
    }
}
