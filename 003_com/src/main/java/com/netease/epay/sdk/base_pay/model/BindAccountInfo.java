/*
 * Maps a bound-account entry from JSON onto IPayChooser. The title comes from bindAccountContent
 * and the description from msg. The icon URL, label, coupon and verify-policy getters return null,
 * the default icon resource is 0, and the password-free coupon flag is false.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

public class BindAccountInfo implements IPayChooser {
    @SerializedName("useable")
    public String useable;
    @SerializedName("msg")
    public String msg;
    @SerializedName("bindAccountContent")
    public String bindAccountContent;


    @Override
    public String getTitle() {
        return bindAccountContent;
    }

    @Override
    public String getDesp() {
        return msg;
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
        return 0;
    }

    @Override
    public boolean isUsable() {
        // Usable only when useable is exactly USEABLE. Because the constant comes first, a null or
        // differently cased value gives false instead of throwing.
        return "USEABLE".equals(useable);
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
