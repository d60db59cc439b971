package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/** A marketing banner of the cashier (get_market_position.htm): its line and its details. */
public class MarketData {
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
}
