/*
 * First step of adding a card in the payment flow. It installs pay-specific presenters and routes
 * bank selection to CardPayActivity pages. autoJumpToFirstBankPage reads the "pay" controller.
 * With gate signing on, it opens the bank matching bankStyleId. Otherwise it has the presenter
 * check gate signing for a pending bankId, then clears that id so it is used once. Choosing a
 * recommended card sets PayData.nowPayChooser and add card type 8, and onHiddenChanged resets both
 * when this page shows again.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import java.util.ArrayList;

/**
 * 聚合收银台绑卡FirstFragment
 */
public class PayAddCardFragment extends AddCardFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PayAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
    }

    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> allBanks) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController == null) return;
        if (payController.supportGateSign) {
            SupportAddBank nowOneClickAddCardInfo = queryOneClickAddCardBank(payController.bankStyleId, allBanks);
            if (nowOneClickAddCardInfo != null) {
                jumpToBankPage(nowOneClickAddCardInfo);
            }
        } else if (!TextUtils.isEmpty(payController.bankId)) {
            presenter.querySupportGateSign(payController.bankId);
            // Cleared so a later call does not query the same bank again.
            payController.bankId = null;
        }
    }

    private SupportAddBank queryOneClickAddCardBank(String bankStyleId, ArrayList<SupportAllBank> allBanks) {
        if (allBanks == null) return null;
        for (SupportAllBank bank : allBanks) {
            // Each entry must be a SupportAddBank or the cast fails. The first entry whose
            // bankStyleId matches is returned; no match or a null list yields null, and then no
            // page opens.
            SupportAddBank addBank = (SupportAddBank) bank;
            if (TextUtils.equals(addBank.bankStyleId, bankStyleId)) {
                return addBank;
            }
        }
        return null;
    }

    @Override
    public void jumpToBankPage(SupportAddBank bank) {
        super.jumpToBankPage(bank);
        // Routing applies only inside CardPayActivity; elsewhere just the base behaviour runs.
        if (getContext() instanceof CardPayActivity) {
            // A recommended card becomes the current payment choice with add card type 8. A
            // gate-sign bank opens the one-click detail page, and any other bank opens the plain
            // first input page.
            if (bank.isRecommendCard()) {
                PayData.nowPayChooser = bank.getRecommendCard();
                ((CardPayActivity) getActivity()).setAddCardType(8);
                ((CardPayActivity) getActivity()).setContentFragment(new PayAddCard1Fragment());
            } else if(bank.supportGateSign()){
                ((CardPayActivity) getContext()).jumpToOneClickAddCardDetail(bank);
            } else {
                ((CardPayActivity) getContext()).setContentFragment(new PayAddCard1Fragment());
            }
        }
    }

    @Override
    protected void jumpToRecommendBanks(String defaultBankId) {
        ((CardPayActivity) getContext()).setContentFragment(PayRecommendBankListFragment.getInstance(defaultBankId));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() instanceof CardPayActivity) {
            // Showing this page again undoes a recommended-card choice by clearing the chooser and
            // setting the add card type back to 0.
            PayData.nowPayChooser = null;
            ((CardPayActivity) getActivity()).setAddCardType(0);
        }
    }
}
