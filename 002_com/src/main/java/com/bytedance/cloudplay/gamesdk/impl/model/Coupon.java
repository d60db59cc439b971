/*
 * Pair of ids for a coupon, mapped by Gson to the batch_id and coupon_id JSON keys; both are set
 * only through the constructor.
 */
package com.bytedance.cloudplay.gamesdk.impl.model;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon the player may use on an order.
 */
public class Coupon {
    @SerializedName("batch_id")
    private String batchId;
    @SerializedName("coupon_id")
    private String couponId;

    public Coupon(String batchId, String couponId) {
        this.batchId = batchId;
        this.couponId = couponId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCouponId() {
        return couponId;
    }
}
