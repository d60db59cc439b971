package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;

import org.json.JSONObject;

/** The first page of adding a card to pay with: the banks and cards the order may be paid by. */
public class PayAddCardPresenter extends AddCardPresenter {

    public PayAddCardPresenter(PayAddCardFragment host) {
        super(host);
    }

    @Override
    protected JSONObject getBankListRequest() {
        return BaseAddCardPresenter.getPayCardJson();
    }
}
