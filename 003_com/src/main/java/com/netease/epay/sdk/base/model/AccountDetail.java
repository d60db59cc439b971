/*
 * Gson maps the wallet-home response onto these fields by their serialized names. The counts
 * arrive as strings, not numbers.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** The wallet home: balance and counts. */
public class AccountDetail {
    @SerializedName("balanceInfo")
    public BalanceInfo balanceInfo;
    @SerializedName("cardCount")
    public String cardCount;
    @SerializedName("hongbaoCount")
    public String hongbaoCount;
    @SerializedName("couponMainUrl")
    public String couponMainUrl;
    /**
     * When the JSON lacks this key, the field stays false.
     */
    @SerializedName("isAllowCharge")
    public boolean isAllowCharge;
}
