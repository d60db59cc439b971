package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

/** An entry of the pay-method list: a card, the balance, a bank, an account. */
public interface IPayChooser {
    String getTitle();

    String getDesp();

    String getIconUrl();

    ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy();

    int getIconDefaultRes();

    boolean isUsable();

    String getLabel();

    String getCouponInfo();

    boolean passwordFreePaymentLimitCoupon();
}
