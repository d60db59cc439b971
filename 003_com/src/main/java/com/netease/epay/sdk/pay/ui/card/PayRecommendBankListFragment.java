package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.base_pay.PayData;

/**
 * The recommended banks and cards when adding a card to pay with: a bank opens as on the first page,
 * a card is signed again on the number page and then pays.
 */
public class PayRecommendBankListFragment extends RecommendBankListFragment {

    public static FullSdkFragment getInstance(String banks) {
        return setArguments(new PayRecommendBankListFragment(), banks);
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        if (!(getActivity() instanceof CardPayActivity)) {
            return;
        }
        if (bank.supportGateSign()) {
            ((CardPayActivity) getActivity()).jumpToOneClickAddCardDetail(bank);
        } else {
            ((CardPayActivity) getActivity()).setContentFragment(new PayAddCard1Fragment());
        }
    }

    @Override
    protected void jumpToReSignCardPage(SupportAddBank item) {
        if (getActivity() instanceof CardPayActivity) {
            PayData.nowPayChooser = item.getRecommendCard();
            ((CardPayActivity) getActivity()).setAddCardType(8);
            ((CardPayActivity) getActivity()).setContentFragment(new PayAddCard1Fragment());
        }
    }
}
