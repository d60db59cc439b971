package com.netease.epay.sdk.base_card.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;

import java.util.ArrayList;

/** One card kind of a bank the user may add (a debit or a credit card), with its agreements. */
public class SupportBankCard {
    @SerializedName("bankId")
    public String bankId;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("cardType")
    public String cardType;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("couponInfo")
    public SupportCouponInfo couponInfo;
    @SerializedName("signAgreementInfos")
    public ArrayList<SignAgreementInfo> signAgreementInfos;

    public String getIconUrl() {
        return iconUrl;
    }

    /** "储蓄卡" or "信用卡". */
    public String getBankTypeName() {
        return Card.getCardDesFromCardType(cardType);
    }

    /** The other kind, that a switch goes to. */
    public String getChangeCardType() {
        return Card.CARD_TYPE_CREDIT.equalsIgnoreCase(cardType) ? "储蓄卡" : "信用卡";
    }
}
