package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** A bank card kind the user may add. */
public class SupportBanks {
    @SerializedName("bankId")
    public String bankId;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("cardType")
    public String cardType;
}
