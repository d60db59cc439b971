package com.netease.epay.sdk.wallet.model;

import com.google.gson.annotations.SerializedName;

/** The market wallet: its balance (yuan) and bill page. */
public class MarketAccountDetail {
    @SerializedName("balanceAmount")
    public String balanceAmount;
    @SerializedName("h5AccountDetail")
    public String h5AccountDetail;
}
