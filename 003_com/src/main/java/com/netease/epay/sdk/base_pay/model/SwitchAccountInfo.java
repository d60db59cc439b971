/*
 * A fixed pay-method entry for paying with another account. It implements IPayChooser with
 * constant answers and holds no state, so every instance behaves alike.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/** Paying with another account of the user. */
public class SwitchAccountInfo implements IPayChooser {
    @Override
    public String getTitle() {
        return "使用其他账号支付";
    }

    @Override
    public String getDesp() {
        // It has no description, icon URL, verification policy, label or coupon, and those getters
        // return null.
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_balance;
    }

    @Override
    public boolean isUsable() {
        // Always usable; whether switching is allowed is not checked in this class.
        return true;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }
}
