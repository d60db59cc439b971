package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** The fingerprint-pay switch the cashier shows. */
public class BiometricsDisplayInfo {
    @SerializedName("displayDesc")
    public String displayDesc;
    /** "open" or "close". */
    @SerializedName("defaultStatus")
    public String defaultStatus;
}
