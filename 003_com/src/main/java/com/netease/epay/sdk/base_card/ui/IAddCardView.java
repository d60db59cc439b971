package com.netease.epay.sdk.base_card.ui;

import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

import java.util.Map;

/** A page of adding a card, as its presenters update it. */
public interface IAddCardView {
    /** The card's bank and kind ("招商银行储蓄卡"); empty asks the user to pick them. */
    void showCardInfo(String cardInfo);

    void showDiscount(GetDeductionByBankMsg deduction);

    /** Every input is shown: the agreements are on screen. */
    void showInputAllInfo();

    boolean isInputCardTypeVisible();

    void setButtonEnable(boolean enable);

    void trackData(String elementPage, String elementName, String action, Map<String, String> extra);

    /** The bank's agreements and whether its card needs CVV2 and the expiry. */
    void updateAgreementAndButton(BankPayGateInfo payGateInfo);

    InputLayout getInputLayout();

    void showPrefillMobilePhone(String mobilePhone);

    String getMobilePhone();

    /** The card signed again: its tail, and whether the number is locked to it. */
    void setReSignCard(String cardNoTail, boolean lock);

    /** The phone, agreement and (for a credit card) CVV2 and expiry rows. */
    void initBankInputItemView(boolean isCredit);
}
