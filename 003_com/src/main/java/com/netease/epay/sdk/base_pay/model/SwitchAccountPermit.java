package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

/** Whether the order may be paid by another account of the user. */
public class SwitchAccountPermit {
    @SerializedName("switchable")
    public boolean switchable;
    @SerializedName("msg")
    public String msg;
}
