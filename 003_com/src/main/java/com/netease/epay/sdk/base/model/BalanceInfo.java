/*
 * A Gson-filled holder; the amount and usable balance are kept as the response's strings.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** The wallet balance. */
public class BalanceInfo {
    @SerializedName("amount")
    public String amount;
    @SerializedName("useable")
    public String useable;
    @SerializedName("msg")
    public String msg;
}
