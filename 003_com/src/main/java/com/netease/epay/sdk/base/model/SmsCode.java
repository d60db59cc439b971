package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** Response of an SMS code request. */
public class SmsCode {
    @SerializedName("chargeId")
    public String chargeId;
    @SerializedName("attach")
    public String attach;
}
