/*
 * The SMS-code page of the add-card business. newInstance keeps the presenter that sent the code
 * and the phone to show. Done passes the typed code, with this page, to that presenter's
 * verifySms.
 */
package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base_card.presenter.BaseAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;

/** The SMS step of the add-card business: the code typed goes to the sign's verification. */
public class OnlyAddCard3Fragment extends AddCard3Fragment {
    /**
     * Set only through newInstance; a page that the system recreates has none, so Done then does
     * nothing.
     */
    private BaseAddCardPresenter<?> presenter;
    private String phone;

    public static OnlyAddCard3Fragment newInstance(BaseAddCardPresenter<?> presenter, String phone) {
        OnlyAddCard3Fragment fragment = new OnlyAddCard3Fragment();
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
