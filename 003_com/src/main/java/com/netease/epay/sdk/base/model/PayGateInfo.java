package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** What the bank's pay gate needs beside the card number. */
public class PayGateInfo implements Serializable {
    @SerializedName("isNeedCvv2")
    public boolean isNeedCvv2;
    @SerializedName("showPeriod")
    public boolean showPeriod;
}
