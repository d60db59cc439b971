package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A phone number the server offers to prefill on the card page. */
public class PrefillMobilePhone implements Serializable {
    @SerializedName("mobilePhone")
    public String mobilePhone;
    @SerializedName("phoneType")
    public String phoneType;
    @SerializedName("quickPayId")
    public String quickPayId;
}
