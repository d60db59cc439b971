/*
 * Ties the base card-number step to the add-card business. Requests carry the common card fields
 * from AddOrVerifyCardController. The next page is OnlyAddCard2Fragment, built from the fields the
 * base step filled in. The SMS page is OnlyAddCard3Fragment, whose Done comes back to this
 * presenter.
 */
package com.netease.epay.sdk.card.presenter;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

import org.json.JSONObject;

/** The card-number step of the add-card business, with its pages for the holder and the SMS code. */
public class AddCardFirstPresenter extends com.netease.epay.sdk.base_card.presenter.AddCardFirstPresenter {

    public AddCardFirstPresenter(IAddCardView host) {
        super(host);
    }

    @Override
    protected JSONObject getJsonForCard() {
        // The fields are built fresh on each call, so every request reads the current biz type
        // from CoreData.
        return AddOrVerifyCardController.getJsonForCard().build();
    }

    @Override
    protected Fragment newSecondFragment() {
        return OnlyAddCard2Fragment.newInstance(isCreditCard, bankId, cardNum, accountName, null,
                prefillMobilePhone, bankPayGateInfo);
    }

    @Override
    protected AddCard3Fragment newSmsFragment(String mobilePhone) {
        return OnlyAddCard3Fragment.newInstance(this, mobilePhone);
    }
}
