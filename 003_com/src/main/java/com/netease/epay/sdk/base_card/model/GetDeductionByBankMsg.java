package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;

/** The discount a bank gives on the order (an amount in yuan). */
public class GetDeductionByBankMsg {
    @SerializedName("couponDeductionAmount")
    public String couponDeductionAmount;
}
