/*
 * Entry in the pay-method list for adding and paying with a new card. Gson fills it from the
 * server's fields, and the cashier reads it through IPayChooser. FirstBindCardInfo and
 * SpecificCardInfo extend it, so they answer these getters the same way.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

/** Paying with a card the user adds now (CardPayActivity). */
public class NewBindCardInfo implements IPayChooser {
    @SerializedName("title")
    public String title;
    @SerializedName("msg")
    public String msg;
    @SerializedName("useable")
    public String useable;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("label")
    public String label;
    @SerializedName("couponInfo")
    public String couponInfo;

    /**
     * Gives the same answer as isUsable under a second name.
     */
    public boolean isEnable() {
        return isUsable();
    }

    @Override
    public String getTitle() {
        // Only null falls back to the fixed title; an empty title from the server is shown as it
        // is.
        return title == null ? "添加银行卡支付" : title;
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
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_add_card;
    }

    @Override
    public boolean isUsable() {
        // Only the exact value USEABLE counts. A field missing from the answer leaves useable
        // null, so the entry is unusable, unlike HomeData's Chooser, which starts at USEABLE.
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
