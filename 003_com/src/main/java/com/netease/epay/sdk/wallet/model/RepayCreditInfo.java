package com.netease.epay.sdk.wallet.model;

import com.google.gson.annotations.SerializedName;

/** The repayment page of a credit card (synQuickPay2RepayCredit.htm). */
public class RepayCreditInfo {
    @SerializedName("repayCreditCardUrl")
    public String repayCreditCardUrl;
}
