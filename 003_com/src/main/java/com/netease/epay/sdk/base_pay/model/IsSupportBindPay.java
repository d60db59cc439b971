package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/** Whether the bank's new card may pay the order at once. */
public class IsSupportBindPay {
    @SerializedName("isSupport")
    public boolean isSupport;
}
