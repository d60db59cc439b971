package com.netease.epay.sdk.base_card.presenter;

import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

/** The card-number step of adding a card, as its pages call it. */
public interface IAddCardPresenter {
    void updateCreditExpire(String creditExpire);

    void showDiscount(TextView tvDiscount, GetDeductionByBankMsg deduction);

    /** The bank and kind of the number (its first 12 digits or more). */
    void queryCardBin(String cardNo);

    /** The user picks the bank and card kind. */
    void changeCard();

    boolean isIdentified();

    void nextClick(String cardNo);

    void destory();
}
