/*
 * Extends the add-card number step to sign a known card again. The card comes from the "card"
 * controller's reSignCard unless one is passed in. After the base view is set up, it fills in the
 * card's tail and bank info and offers the card's own phone. For a complete card it skips the
 * card-bin lookup and adds the quickPayId to the card-info query. Next is blocked when the typed
 * number doesn't end with the card's tail.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * The number step of signing a card again: the business's card (type 8) or a recommended one. Its
 * bank and kind are known; a complete card locks the number to its tail, and a typed number must end
 * with it.
 */
public class ReSignCardFirstPresenter extends AddCardFirstPresenter {
    private final Card reSignCard;

    public ReSignCardFirstPresenter(IAddCardView host) {
        // With no controller the card is null, and each override below then falls back to the
        // plain number step.
        this(host, ControllerRouter.<AddOrVerifyCardController>getController("card") == null ? null
                : ControllerRouter.<AddOrVerifyCardController>getController("card").reSignCard);
    }

    public ReSignCardFirstPresenter(IAddCardView host, Card card) {
        super(host);
        reSignCard = card;
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard == null) {
            return;
        }
        host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());
        // Built from the card instead of a card-bin query, so showCardInfo shows the card's bank
        // and kind at once.
        selectedCardInfo = new SupportBanks();
        selectedCardInfo.bankId = reSignCard.bankId;
        selectedCardInfo.bankName = reSignCard.bankName;
        selectedCardInfo.cardType = reSignCard.cardType;
        showCardInfo();
    }

    /** The card's own phone. */
    @Override
    public void getPrefillMobilePhone() {
        if (reSignCard == null || TextUtils.isEmpty(reSignCard.getMobilePhone())) {
            super.getPrefillMobilePhone();
            return;
        }
        // Built locally instead of asked from the server, with phoneType "QuickPay" and the card's
        // quickPayId.
        prefillMobilePhone = new PrefillMobilePhone();
        prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
        prefillMobilePhone.phoneType = "QuickPay";
        prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
        host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
    }

    @Override
    public void queryCardBin(String cardNumber) {
        // a complete card has its bank already
        if (reSignCard != null && reSignCard.cardComplete()) {
            return;
        }
        super.queryCardBin(cardNumber);
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNumber) {
        JSONObject json = super.makeQueryCardInfoRequest(cardNumber);
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(json, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return json;
    }

    @Override
    public void nextClick(String cardNo) {
        String tail = reSignCard == null ? null : reSignCard.cardNoTail;
        // Example: with tail "1234", a typed "6222...1234" goes on to the base step, while
        // "6222...5678" shows the warning naming the tail and stays here. A null or empty tail
        // lets any number through.
        if (tail != null && !cardNo.endsWith(tail)) {
            Fragment page = (Fragment) host;
            // getFragmentManager is null when the page is detached; then the warning is skipped
            // and only the button is re-enabled.
            if (page.getFragmentManager() != null) {
                OnlyMessageFragment.getInstance(page.getString(R.string.epaysdk_resign_card_error_warming, tail))
                        .show(page.getFragmentManager(), "OnlyMessageFragment");
            }
            // Next is enabled again so the user can correct the number and retry.
            host.setButtonEnable(true);
            return;
        }
        super.nextClick(cardNo);
    }

    @Override
    protected String getReSignQuickPayId() {
        // Null when there is no card, as in a plain add.
        return reSignCard == null ? null : reSignCard.getBankQuickPayId();
    }
}
