package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** The masked identity of the account, with the agreement for using it. */
public class QueryIdentityInfo {
    @SerializedName("maskedTrueName")
    public String maskedTrueName;
    @SerializedName("maskedCertNo")
    public String maskedCertNo;
    @SerializedName("agreementInfo")
    public SignAgreementInfo agreementInfo;
}
