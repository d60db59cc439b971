package com.netease.epay.sdk.base_pay.model;

/** What a pay page shows: the amounts and their offers, the method, the account and the installments. */
public class PayTableShowConfig {
    public String orderAmount;
    public String realPayAmount;
    public String payReturnCouponDesc;
    public String discountDesc;
    public String bankCardDesc;
    public String showPayTips;
    public String ebankCardLabel;
    public String currentAccount;
    public String switchAccountDesc;
    public String installmentInfo;
    public String installmentDetail;
    public String agreementUrl;
    public boolean showDiscount;
    public boolean showOrderAmount;
    public boolean showSwitchAccount;
    public boolean canSwitchAccount;
    public boolean showInstallmentInfo;
    public int switchAccountArrowRes;
}
