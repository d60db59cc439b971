/*
 * Gson fills a card from the card-list response, and it serves as an IPayChooser entry in the
 * pay-method list. It is Parcelable so it can pass between components. The static helpers resolve
 * an index against the shared list on every call, so they always reflect whichever list is
 * current. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base0.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank card of the user. The static methods read the current card list (BaseData.cardInfos) by
 * position; -1 or a position out of range is no card.
 */
public class Card implements IPayChooser, Parcelable {
    /**
     * cardType is compared with these case-insensitively, so "credit" and "CREDIT" mean the same.
     */
    public static final String CARD_TYPE_DEBIT = "DEBIT";
    public static final String CARD_TYPE_CREDIT = "CREDIT";

    @SerializedName("quickPayId")
    public String quickPayId;
    @SerializedName("bankId")
    public String bankId;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("cardType")
    public String cardType;
    @SerializedName("cardNoTail")
    public String cardNoTail;
    @SerializedName("bankStyleId")
    public String bankStyleId;
    @SerializedName("bankStyleColor")
    public String bankStyleColor;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("mobilePhone")
    public String mobilePhone;
    /** The card's use, e.g. "withDraw". */
    @SerializedName("cardLimit")
    public String cardLimit;
    @SerializedName("thirdPartyAppId")
    public String thirdPartyAppId;
    @SerializedName("isSupportRepay")
    public boolean isSupportRepay;
    /**
     * Because Gson builds cards through the no-arg constructor, a card whose JSON lacks useable or
     * isComplete keeps the true default.
     */
    @SerializedName("useable")
    public boolean useable = true;
    /** Why the card can't be used. */
    @SerializedName("msg")
    public String msg;
    @SerializedName("limitDesp")
    public String limitDesp;
    @SerializedName("finishDesp")
    public String finishDesp;
    @SerializedName("drawCashTime")
    public String drawCashTime;
    @SerializedName("drawCashQuota")
    public String drawCashQuota;
    @SerializedName("label")
    public String label;
    @SerializedName("couponInfo")
    public String couponInfo;
    /** False when the bank needs more card data (CVV2, expiry) before the card can pay. */
    @SerializedName("isComplete")
    public boolean isComplete = true;
    @SerializedName("baseVerifyPolicy")
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    public Card() {
    }

    public String getBankQuickPayId() {
        return quickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getDrawCashTime() {
        return drawCashTime;
    }

    public String getDrawCashQuota() {
        return drawCashQuota;
    }

    public boolean cardComplete() {
        return isComplete;
    }

    @Override
    public String getTitle() {
        return getBankCardDesp(this);
    }

    @Override
    public String getDesp() {
        // A usable card shows its limit text; an unusable one shows the reason held in msg.
        return useable ? limitDesp : msg;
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
        // Every card returns the same bank placeholder drawable.
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public boolean isUsable() {
        return useable;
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
        // A card never reports a password-free limit coupon.
        return false;
    }

    /** "储蓄卡" for a debit card, "信用卡" for a credit card. */
    public static String getCardDesFromCardType(String cardType) {
        // Only "CREDIT", in any case, maps to credit. Null, "DEBIT" and every other value fall
        // through to debit.
        if (CARD_TYPE_CREDIT.equalsIgnoreCase(cardType)) {
            return "信用卡";
        }
        return "储蓄卡";
    }

    /** Bank, card kind and tail, e.g. "招商银行储蓄卡(1234)". */
    public static String getBankCardDesp(Card card) {
        // A null card gives null, not an empty string.
        if (card == null) {
            return null;
        }
        // For example, a null bankName, cardType "DEBIT" and an empty tail give just "储蓄卡", with
        // no parentheses.
        String tail = TextUtils.isEmpty(card.cardNoTail) ? "" : "(" + card.cardNoTail + ")";
        return (card.bankName == null ? "" : card.bankName) + getCardDesFromCardType(card.cardType) + tail;
    }

    /**
     * This is the single access point to the shared list, and it is read fresh on every call.
     */
    private static List<? extends Card> cards() {
        return BaseData.cardInfos;
    }

    public static boolean hasCards() {
        // A null list and an empty list both count as no cards.
        return cards() != null && !cards().isEmpty();
    }

    public static int cardsLength() {
        // Returning 0 for a null list lets the loop and bounds checks below run without a null
        // check.
        return hasCards() ? cards().size() : 0;
    }

    public static boolean hasUsableCards() {
        // A linear scan that stops at the first usable card; with no cards the loop never runs and
        // the result is false.
        for (int i = 0; i < cardsLength(); i++) {
            if (cards().get(i).useable) {
                return true;
            }
        }
        return false;
    }

    public static Card getSelectedCard(int index) {
        // With 3 cards, index -1 or 3 gives null, while 0 to 2 return the card.
        if (index < 0 || index >= cardsLength()) {
            return null;
        }
        return cards().get(index);
    }

    public static boolean isSelectedCardUsable(int index) {
        Card card = getSelectedCard(index);
        // A missing card counts as unusable.
        return card != null && card.useable;
    }

    public static String getSelectedCardMsg(int index) {
        Card card = getSelectedCard(index);
        // This and the next two getters return null both for an out-of-range index and for a card
        // whose field is null.
        return card == null ? null : card.msg;
    }

    public static String getSelectedCardLimitDesp(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.limitDesp;
    }

    public static String getSelectedCardFinishDesp(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.finishDesp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be made
     * in the other. Booleans travel as bytes, and any nonzero byte means true.
     */
    protected Card(Parcel in) {
        quickPayId = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        cardNoTail = in.readString();
        bankStyleId = in.readString();
        bankStyleColor = in.readString();
        iconUrl = in.readString();
        mobilePhone = in.readString();
        cardLimit = in.readString();
        thirdPartyAppId = in.readString();
        isSupportRepay = in.readByte() != 0;
        useable = in.readByte() != 0;
        msg = in.readString();
        limitDesp = in.readString();
        finishDesp = in.readString();
        drawCashTime = in.readString();
        drawCashQuota = in.readString();
        label = in.readString();
        couponInfo = in.readString();
        isComplete = in.readByte() != 0;
        // Rebuilds the list written by writeList, using BaseVerifyPolicy's class loader to restore
        // its Serializable elements.
        baseVerifyPolicy = in.readArrayList(BaseVerifyPolicy.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quickPayId);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(cardType);
        dest.writeString(cardNoTail);
        dest.writeString(bankStyleId);
        dest.writeString(bankStyleColor);
        dest.writeString(iconUrl);
        dest.writeString(mobilePhone);
        dest.writeString(cardLimit);
        dest.writeString(thirdPartyAppId);
        dest.writeByte((byte) (isSupportRepay ? 1 : 0));
        dest.writeByte((byte) (useable ? 1 : 0));
        dest.writeString(msg);
        dest.writeString(limitDesp);
        dest.writeString(finishDesp);
        dest.writeString(drawCashTime);
        dest.writeString(drawCashQuota);
        dest.writeString(label);
        dest.writeString(couponInfo);
        dest.writeByte((byte) (isComplete ? 1 : 0));
        // Written last, matching the constructor's final read.
        dest.writeList(baseVerifyPolicy);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild single cards and card arrays from a Parcel.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
