package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** Response of the fingerprint query. */
public class FingerprintStatus {
    @SerializedName("fingerprintPermissionDto")
    public FingerprintDto fingerprintPermissionDto;
}
