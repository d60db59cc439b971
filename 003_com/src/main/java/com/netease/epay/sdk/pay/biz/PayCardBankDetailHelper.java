package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard1Fragment;

/** The bank page of paying with a new card: its card-number page is PayAddCard1Fragment. */
public class PayCardBankDetailHelper extends CardBankDetailHelper {

    public void jumpToCardBankDetail(CardPayActivity activity, String supportAddBankJson) {
        super.jumpToCardBankDetail(activity, supportAddBankJson);
    }

    @Override
    public void jumpToAddCard1() {
        if (host != null && !host.isFinishing()) {
            host.setContentFragment(new PayAddCard1Fragment());
        }
    }
}
