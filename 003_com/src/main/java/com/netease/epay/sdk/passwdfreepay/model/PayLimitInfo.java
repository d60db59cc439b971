package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

/** The password-free limit: its text ("单笔¥200以内"). */
public class PayLimitInfo {
    @SerializedName("limitTips")
    public String limitTips;
}
