/*
 * A placeholder pay method meaning nothing is chosen yet. It gives only a title ("选择支付方式") and
 * reports itself unusable, with no icon URL, verification policy, label or coupon.
 */
package com.netease.epay.sdk.base_pay.biz;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

/** No pay method chosen yet: the cashier shows the list of methods. */
public class PayChooserImpl implements IPayChooser {

    /**
     * Each call gives a new object; no instance is shared.
     */
    public static PayChooserImpl newInstance() {
        return new PayChooserImpl();
    }

    @Override
    public String getTitle() {
        return "选择支付方式";
    }

    @Override
    public String getDesp() {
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
        // 0 names no Android resource, so there is no default icon.
        return 0;
    }

    @Override
    public boolean isUsable() {
        return false;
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
