package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;

/**
 * A bank that a card can be added for; a recommended card (one the user used before) also has its
 * type and tail.
 */
public class SupportAddBank {
    @SerializedName("bankId")
    public String bankId;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("bankStyleId")
    public String bankStyleId;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("cardType")
    public String cardType;
    @SerializedName("cardNoTail")
    public String cardNoTail;
    /** The bank is under maintenance: no card can be added now. */
    @SerializedName("maintain")
    public boolean maintain;
    @SerializedName("proposalCoupon")
    public ProposalCoupon proposalCoupon;

    /** The discount that adding a card of the bank gives. */
    public static class ProposalCoupon {
        @SerializedName("amountDesc")
        public String amountDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isRecommendCard() {
        return !TextUtils.isEmpty(cardNoTail);
    }

    /** The bank's name; for a recommended card with its type and tail, e.g. "招商银行储蓄卡(1234)". */
    public String getRecommendCardName() {
        if (!isRecommendCard()) {
            return bankName;
        }
        return bankName + Card.getCardDesFromCardType(cardType) + "(" + cardNoTail + ")";
    }
}
