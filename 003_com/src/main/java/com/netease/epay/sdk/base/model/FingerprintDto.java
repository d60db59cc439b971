/*
 * A Gson-filled flag for whether fingerprint pay may be used; an absent key leaves it false.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

public class FingerprintDto {
    @SerializedName("isCanUseFingerprintPay")
    public boolean isCanUseFingerprintPay;
}
