/*
 * Loads the deposit data, picks a card, fills the page and sends the amount. The chosen card is
 * DepositWithdrawController.lastCheckIndex, shared with the card sheet and with the withdraw
 * subclass; the loaded cards are stored in BaseData.cardInfos before the Card helpers are queried.
 * WithdrawActvPresenter changes the texts, the amount check and the URL through the protected
 * hooks. Success, or a server failure the user dismisses, becomes an event for the running "dw"
 * controller, which closes the pages.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.model.DWData;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Depositing to the balance: the balance and the user's debit cards
 * (get_deposit_withdraw_info.htm), the card chosen in the sheet (a new one added from its
 * footer), then the amount from the card (deposit.htm), whose answer ends the business.
 */
public class DepositActvPresenter implements DepositWithdrawActivity.IWalletActvPresenter {
    protected final DepositWithdrawActivity host;
    /**
     * Replaced by each answer of the info request, a null answer by an empty DWData, so subclasses
     * find null fields rather than a null object.
     */
    protected DWData data = new DWData();

    public DepositActvPresenter(DepositWithdrawActivity host) {
        this.host = host;
    }

    @Override
    public void initView() {
        HttpClient.startRequest("get_deposit_withdraw_info.htm", new JsonBuilder().addBizType().build(), false, host,
                new NetCallback<DWData>() {
                    @Override
                    public void success(FragmentActivity activity, DWData result) {
                        data = result == null ? new DWData() : result;
                        BaseData.cardInfos = data.cardInfos;
                        // DWTransparentActivity puts the new card's quickPayId in this extra when
                        // it brings the page back after a card was added; selectCard prefers that
                        // card.
                        selectCard(host.getIntent().getStringExtra("quickPayId"));
                        showInfo();
                        showCard();
                    }
                });
    }

    /** The card just added, else the one chosen before, else the first usable one. */
    private void selectCard(String quickPayId) {
        int chosen = -1;
        // chosen takes the first usable card, then moves to a later usable card whose quickPayId
        // matches; e.g. usable cards 0, 2, 3 with the id on card 2 give 0, then 2, and card 3
        // leaves it at 2.
        for (int i = 0; i < Card.cardsLength(); i++) {
            if (Card.isSelectedCardUsable(i) && (chosen < 0 || TextUtils.equals(quickPayId, Card.getSelectedCard(i).quickPayId))) {
                chosen = i;
            }
        }
        // With no new card, the index kept from before wins if Card.isSelectedCardUsable accepts
        // it; otherwise the loop's pick stays, and -1 remains when no card is usable.
        if (TextUtils.isEmpty(quickPayId) && Card.isSelectedCardUsable(DepositWithdrawController.lastCheckIndex)) {
            chosen = DepositWithdrawController.lastCheckIndex;
        }
        // Kept in the controller's static field so cardListItemClick, hasFillCard, showCard and
        // next read the same choice; the controller's start and deal reset it to -1.
        DepositWithdrawController.lastCheckIndex = chosen;
    }

    protected void showInfo() {
        host.initView("充值", "", "请输入充值金额", hasFillCard(), "账户余额 ¥" + data.balance, "充值银行卡");
    }

    /** The chosen card lacks data its bank asks for. */
    protected boolean hasFillCard() {
        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        // With no card chosen this returns false, so nothing is asked to be filled.
        return card != null && !card.cardComplete();
    }

    private void showCard() {
        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        if (card == null) {
            // No card chosen: the line asks to pick one when cards exist, else offers to add a
            // debit card.
            host.initViewWithCard(Card.hasCards() ? "请选择银行卡" : "添加储蓄卡", "", "", "", null);
        } else {
            host.initViewWithCard(Card.getBankCardDesp(card), card.bankName, cardDesp(card), card.label, card.getIconUrl());
        }
    }

    /** What the card's line says: its limit. */
    protected String cardDesp(Card card) {
        return card.limitDesp;
    }

    @Override
    public void chooseCard() {
        host.initSheet();
    }

    /** A card of the sheet; the footer after the cards adds a new one. */
    @Override
    public void cardListItemClick(int position) {
        // Positions from cardsLength() up belong to the footer, so a click there closes the sheet
        // and starts adding a card instead of choosing one.
        if (position >= Card.cardsLength()) {
            host.dismissActionSheet();
            host.addCard();
            return;
        }
        // A click on an unusable card does nothing: the sheet stays open and the choice is
        // unchanged.
        if (!Card.isSelectedCardUsable(position)) {
            return;
        }
        DepositWithdrawController.lastCheckIndex = position;
        host.dismissActionSheet();
        showCard();
        // The fill-card prompt follows at once when the newly chosen card is incomplete.
        if (hasFillCard()) {
            host.showFillCardFragment();
        }
    }

    @Override
    public void tipClick() {
        host.showFillCardFragment();
    }

    /** The amount to move, checked first. */
    @Override
    public void next(String money) {
        BigDecimal amount = LogicUtil.getBigDecimalFromString(money);
        // Amounts at or below zero stop here with a message; only positive ones reach checkAmount
        // and the request.
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            host.showOnlyMsgFragment("请输入正确的金额");
            return;
        }
        // checkAmount shows its own message when it refuses; here it always passes, while the
        // withdraw subclass caps the amount.
        if (!checkAmount(amount)) {
            return;
        }
        Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        JSONObject params = new JsonBuilder().addBizType().build();
        // toPlainString keeps the amount out of exponent form, e.g. 1E+2 is sent as "100".
        LogicUtil.jsonPut(params, "amount", amount.toPlainString());
        LogicUtil.jsonPut(params, "quickPayId", card == null ? null : card.getBankQuickPayId());
        HttpClient.startRequest(requestUrl(), params, false, host, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object result) {
                // The success event carries the amount that was sent, as a JSON object in
                // event.obj, not the server's answer.
                JSONObject done = new JSONObject();
                LogicUtil.jsonPut(done, "amount", amount.toPlainString());
                BaseEvent event = new BaseEvent(com.netease.epay.sdk.base.error.ErrorConstant.SUCCESS, null, host);
                event.obj = done;
                end(event);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returns false when the page is already finishing, where no message can be shown;
                // otherwise the server's message appears and dismissing it ends the business with
                // its code and message.
                if (host.isFinishing()) {
                    return false;
                }
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                        (code, msg) -> end(new BaseEvent(code, msg, host))), host);
                return true;
            }
        });
    }

    protected boolean checkAmount(BigDecimal amount) {
        return true;
    }

    protected String requestUrl() {
        return "deposit.htm";
    }

    /**
     * The "dw" controller is looked up when the answer arrives; if none is running then, the event
     * is dropped.
     */
    private static void end(BaseEvent event) {
        DepositWithdrawController controller = ControllerRouter.getController("dw");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
