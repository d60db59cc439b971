package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.List;

/**
 * A bank the user may add a card of (its card kinds in bankCardList), or a recommended card: one the
 * user bound before (quickPayId and cardNoTail set). toString() is its JSON, the argument of the
 * bank pages.
 */
public class SupportAddBank {
    /** The card kind being signed to pay with; its coupon goes with the payment (CardPayActivity). */
    public static SupportBankCard payCard;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("bankStyleId")
    public String bankStyleId;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("quickPayId")
    public String quickPayId;
    @SerializedName("cardNoTail")
    public String cardNoTail;
    @SerializedName("mobilePhone")
    public String mobilePhone;
    /** The bank can't be added now (maintenance). */
    @SerializedName("maintain")
    public boolean maintain;
    /** The bank signs a card without its number (the bank's own sign page). */
    @SerializedName("isSupportGateSign")
    public boolean isSupportGateSign;
    @SerializedName("proposalCoupon")
    public SupportCouponInfo proposalCoupon;
    @SerializedName("bankCardList")
    public List<SupportBankCard> bankCardList;

    public boolean isRecommendCard() {
        return !TextUtils.isEmpty(quickPayId);
    }

    public boolean supportGateSign() {
        return isSupportGateSign;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The bank's name; for a recommended card also its kind and tail, e.g. "招商银行储蓄卡(1234)". */
    public String getRecommendCardName() {
        if (!isRecommendCard()) {
            return bankName;
        }
        SupportBankCard card = getDefalutCard();
        return bankName + (card == null ? "" : card.getBankTypeName()) + "(" + cardNoTail + ")";
    }

    /** The recommended card as the user's card, to sign again. */
    public Card getRecommendCard() {
        Card card = new Card();
        SupportBankCard kind = getDefalutCard();
        if (kind != null) {
            card.bankId = kind.bankId;
            card.cardType = kind.cardType;
        }
        card.bankName = bankName;
        card.quickPayId = quickPayId;
        card.cardNoTail = cardNoTail;
        card.mobilePhone = mobilePhone;
        card.bankStyleId = bankStyleId;
        card.iconUrl = iconUrl;
        return card;
    }

    /** The card kind shown first: the first of the list, or null. */
    public SupportBankCard getDefalutCard() {
        return bankCardList == null || bankCardList.isEmpty() ? null : bankCardList.get(0);
    }

    public boolean onlyOneCard() {
        return bankCardList != null && bankCardList.size() == 1;
    }

    @Override
    public String toString() {
        return SdkGson.getGson().toJson(this);
    }
}
