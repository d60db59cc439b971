package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;

import org.json.JSONObject;

/** The card-number step of adding a card to pay with, with the pay flow's pages for the holder and the SMS code. */
public class AddCardFirstPresenter extends com.netease.epay.sdk.base_card.presenter.AddCardFirstPresenter {

    public AddCardFirstPresenter(IAddCardView host) {
        super(host);
    }

    @Override
    protected JSONObject getJsonForCard() {
        return BaseAddCardPresenter.getPayCardJson();
    }

    @Override
    protected Fragment newSecondFragment() {
        return PayAddCard2Fragment.newInstance(isCreditCard, bankId, cardNum, accountName, null,
                prefillMobilePhone, bankPayGateInfo);
    }

    @Override
    protected AddCard3Fragment newSmsFragment(String mobilePhone) {
        return PayAddCard3Fragment.newInstance(this, mobilePhone);
    }
}
