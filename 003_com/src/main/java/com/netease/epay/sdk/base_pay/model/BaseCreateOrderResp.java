/*
 * Holds the order id that Gson fills from the JSON key orderId.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

public class BaseCreateOrderResp {
    @SerializedName("orderId")
    public String orderId;
}
