package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base_card.presenter.BaseAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;

/** The SMS step of adding a card to pay with: the code typed goes to the sign's verification. */
public class PayAddCard3Fragment extends AddCard3Fragment {
    private BaseAddCardPresenter<?> presenter;
    private String phone;

    public static PayAddCard3Fragment newInstance(BaseAddCardPresenter<?> presenter, String phone) {
        PayAddCard3Fragment fragment = new PayAddCard3Fragment();
        fragment.presenter = presenter;
        fragment.phone = phone;
        return fragment;
    }

    @Override
    protected String getPhone() {
        return phone;
    }

    @Override
    protected void clickDone(String text) {
        if (presenter != null) {
            presenter.verifySms(this, text);
        }
    }
}
