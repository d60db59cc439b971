package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** Response of the identity query. */
public class IdentityData {
    @SerializedName("identityInfo")
    public IdentityInfo identityInfo;
}
