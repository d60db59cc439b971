/*
 * Routes the add-card business's bank page to its own card-number page: jumpToAddCard1 swaps the
 * host's content to OnlyAddCard1Fragment.
 */
package com.netease.epay.sdk.card.biz;

import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.card.ui.AddCardActivity;
import com.netease.epay.sdk.card.ui.OnlyAddCard1Fragment;

/** The bank page of the add-card business: its card-number page is OnlyAddCard1Fragment. */
public class OnlyCardBankDetailHelper extends CardBankDetailHelper {

    public void jumpToCardBankDetail(AddCardActivity activity, String supportAddBankJson) {
        super.jumpToCardBankDetail(activity, supportAddBankJson);
    }

    @Override
    public void jumpToAddCard1() {
        // A null or finishing host gets no fragment swap, so a late call after the page closes
        // does nothing.
        if (host != null && !host.isFinishing()) {
            host.setContentFragment(new OnlyAddCard1Fragment());
        }
    }
}
