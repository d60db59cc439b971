/*
 * It is Serializable so it can be put in an Intent or Bundle. Gson fills the agreement list and
 * the pay-gate needs from the response.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** The bank's sign agreements and pay-gate needs. */
public class BankPayGateInfo implements Serializable {
    @SerializedName("signAgreementInfos")
    public ArrayList<SignAgreementInfo> signAgreementInfos;
    @SerializedName("payGateInfo")
    public PayGateInfo payGateInfo;
}
