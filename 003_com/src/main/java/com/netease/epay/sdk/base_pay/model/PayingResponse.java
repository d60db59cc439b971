package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A paid order (pay.htm): its amount and what took off it (prepaid card, red packets, promotion,
 * bank points, channel discount, coupons), the methods that paid, and what the payment opened
 * (password-free pay, auto-renewal, fingerprint pay).
 */
public class PayingResponse {
    @SerializedName("orderAmount")
    public String orderAmount;
    @SerializedName("precardDeductionAmount")
    public String precardDeductionAmount;
    @SerializedName("hongbaoAmount")
    public String hongbaoAmount;
    @SerializedName("promotionAmount")
    public String promotionAmount;
    @SerializedName("usedCouponAmount")
    public String usedCouponAmount;
    @SerializedName("channelDiscountAmount")
    public String channelDiscountAmount;
    @SerializedName("couponDesc")
    public String couponDesc;
    @SerializedName("bankJifenDto")
    public BankJifenDto bankJifenDto;
    @SerializedName("showPayMethodList")
    public List<String> showPayMethodList;
    @SerializedName("biometricsInfo")
    public PayingBiometricsInfo biometricsInfo;
    @SerializedName("canIncreasePasswdFreeQuota")
    public boolean canIncreasePasswdFreeQuota;
    /** The password-free pay opened with the payment, as shown ("已开通"), and whether it failed. */
    @SerializedName("passwdFreePayStatus")
    public String passwdFreePayStatus;
    @SerializedName("passwdFreePayOpenFail")
    public boolean passwdFreePayOpenFail;
    /** The auto-renewal opened with the payment: SUCCESS or FAIL, as shown by autoRenewalDesc. */
    @SerializedName("autoRenewalResult")
    public String autoRenewalResult;
    @SerializedName("autoRenewalDesc")
    public String autoRenewalDesc;
    @SerializedName("autoRenewalId")
    public String autoRenewalId;

    public String getPasswdFreePayStatus() {
        return passwdFreePayStatus;
    }

    public boolean isPasswdFreePayOpenFail() {
        return passwdFreePayOpenFail;
    }

    /** The shown auto-renewal result; empty when the payment opened none. */
    public String getAutoRenewalResult() {
        if (autoRenewalResult == null) {
            return null;
        }
        return autoRenewalDesc != null ? autoRenewalDesc : isAutoRenewalOpenSuccess() ? "已开通" : "开通失败";
    }

    public boolean isAutoRenewalOpenSuccess() {
        return "SUCCESS".equals(autoRenewalResult);
    }

    public boolean isAutoRenewalOpenFail() {
        return "FAIL".equals(autoRenewalResult);
    }
}
