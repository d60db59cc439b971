package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** Whether the user is real-named, and the masked name. */
public class IdentityInfo {
    @SerializedName("identified")
    public boolean identified;
    @SerializedName("trueNameMask")
    public String trueNameMask;
}
