/*
 * The holder step for signing a card again. The card comes from the "card" controller unless one
 * is passed in. Its own phone is shown instead of asking the server, and its quickPayId is
 * reported for the sign.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

/** The holder step of signing a card again: the sign names the card, and its phone is offered. */
public class ResignCardSecondPresenter extends OnlyAddCardSecondPresenter {
    private final Card reSignCard;

    public ResignCardSecondPresenter(OnlyAddCard2Fragment host) {
        // With no controller there is no card, and both overrides fall back to the plain step.
        this(host, ControllerRouter.<AddOrVerifyCardController>getController("card") == null ? null
                : ControllerRouter.<AddOrVerifyCardController>getController("card").reSignCard);
    }

    public ResignCardSecondPresenter(OnlyAddCard2Fragment host, Card card) {
        super(host);
        reSignCard = card;
    }

    @Override
    public void getPrefillMobilePhone() {
        if (reSignCard != null && !TextUtils.isEmpty(reSignCard.getMobilePhone())) {
            // Only shown, not stored as prefillMobilePhone, unlike the server path in the parent.
            host.showPrefillMobile(reSignCard.getMobilePhone());
        } else {
            super.getPrefillMobilePhone();
        }
    }

    @Override
    protected String getReSignQuickPayId() {
        return reSignCard == null ? null : reSignCard.getBankQuickPayId();
    }
}
