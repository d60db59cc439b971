package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/**
 * The user's balance as a pay method of the cashier. It may pay the order alone, or, when it is
 * short of the amount, together with a card (balanceCombinePay).
 */
public class BalanceInfo implements IPayChooser {
    @SerializedName("amount")
    public String amount;
    /** "USEABLE", or why it is not ("NEED_INSTALL_CERTIFICATE", "UNUSEABLE"). */
    @SerializedName("useable")
    public String useable;
    @SerializedName("msg")
    public String msg;
    @SerializedName("display")
    public boolean display = true;
    @SerializedName("balanceCombinePay")
    public boolean balanceCombinePay;
    /** The payment needs the certificate's signature ("rsa"). */
    @SerializedName("needPaySign")
    public boolean needPaySign;
    @SerializedName("label")
    public String label;
    @SerializedName("couponInfo")
    public String couponInfo;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("baseVerifyPolicy")
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    @Override
    public String getTitle() {
        return "账户余额（¥" + amount + "）";
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_balance;
    }

    @Override
    public boolean isUsable() {
        return "USEABLE".equals(useable);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }
}
