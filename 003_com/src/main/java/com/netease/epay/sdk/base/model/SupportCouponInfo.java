/*
 * A Gson-filled coupon entry. couponIdList stays null when the JSON lacks it, and amountDesc is
 * display text rather than a number.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A coupon a bank or card offers. */
public class SupportCouponInfo {
    @SerializedName("id")
    public String id;
    @SerializedName("couponType")
    public String couponType;
    @SerializedName("couponIdList")
    public List<String> couponIdList;
    @SerializedName("amountDesc")
    public String amountDesc;
}
