/*
 * Lists recommended banks and cards inside AddCardActivity. A bank that supports gate signing
 * opens its detail page through OnlyCardBankDetailHelper; any other bank opens the number page. A
 * recommended card is stored on the "card" controller and opens the number page.
 */
package com.netease.epay.sdk.card.ui;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * The recommended banks and cards of the add-card business: a bank opens as on the first page, a
 * card is signed again on the number page.
 */
public class OnlyRecommendBankListFragment extends RecommendBankListFragment {

    public static FullSdkFragment getInstance(String banks) {
        return setArguments(new OnlyRecommendBankListFragment(), banks);
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        // Outside AddCardActivity a pick does nothing, since both jumps need that activity's
        // pages.
        if (!(getActivity() instanceof AddCardActivity)) {
            return;
        }
        if (bank.supportGateSign()) {
            // bank.toString() is handed over as the helper's supported-bank JSON.
            new OnlyCardBankDetailHelper().jumpToCardBankDetail((AddCardActivity) getActivity(), bank.toString());
        } else {
            ((AddCardActivity) getActivity()).setContentFragment(new OnlyAddCard1Fragment());
        }
    }

    @Override
    protected void jumpToReSignCardPage(SupportAddBank item) {
        AddOrVerifyCardController controller = ControllerRouter.getController("card");
        // The card is stored and the page changed only when both the controller and the host
        // activity are present.
        if (controller != null && getActivity() instanceof AddCardActivity) {
            controller.recommendReSignCard = item.getRecommendCard();
            ((AddCardActivity) getActivity()).setContentFragment(new OnlyAddCard1Fragment());
        }
    }
}
