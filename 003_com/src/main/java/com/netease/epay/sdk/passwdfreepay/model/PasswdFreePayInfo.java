package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

/** The password-free service offered: its name ("serviceContent"), its limit and the order
 * in which it takes the pay methods. */
public class PasswdFreePayInfo {
    @SerializedName("serviceContent")
    public String serviceContent;
    @SerializedName("payLimitInfo")
    public PayLimitInfo payLimitInfo;
    @SerializedName("paySequenceDesc")
    public String paySequenceDesc;
}
