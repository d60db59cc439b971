package com.netease.epay.sdk.base_card.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.base_card.model.SignCardInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A bank's page of adding a card without its number: the card kind the user picks, the holder's
 * identity (checked by the page), then the bank's own sign page (gate_sign.htm gives it); back from
 * it, the sign's result (query_gate_sign_result.htm) binds the card in the flow that opened the bank.
 */
public class CardBankDetailPresenter {
    private final CardBankDetailFragment host;
    private SupportAddBank bank;
    /** The card kind chosen. */
    public SupportBankCard card;
    private String trueName;
    private String certNo;
    /** The sign whose bank page is open. */
    private String signId;

    public CardBankDetailPresenter(CardBankDetailFragment host) {
        this.host = host;
    }

    /** The bank of the arguments ("addcard_support_banks", its JSON). */
    public void initArguments() {
        String json = host.getArguments() == null ? null : host.getArguments().getString("addcard_support_banks");
        bank = TextUtils.isEmpty(json) ? null : SdkGson.getGson().fromJson(json, SupportAddBank.class);
        if (bank != null) {
            card = bank.getDefalutCard();
            host.updataCardChooseLayout(bank);
        }
    }

    public boolean isIdentified() {
        return BaseData.isRealName();
    }

    /** The bank's other card kind. */
    public void changeCard() {
        if (bank == null || bank.bankCardList == null) {
            return;
        }
        for (SupportBankCard other : bank.bankCardList) {
            if (other != card) {
                host.updateShowCard(other);
                return;
            }
        }
    }

    /** The chosen card's agreements, as a new list the page may change. */
    public ArrayList<SignAgreementInfo> getCurrentSignAgreementInfos() {
        return card == null || card.signAgreementInfos == null ? new ArrayList<>() : new ArrayList<>(card.signAgreementInfos);
    }

    public void setSelectedCard(SupportBankCard card) {
        this.card = card;
    }

    /** The identity the page checked, for the bank's sign. */
    public void initRealNameInfo(String idCard, String name) {
        certNo = idCard;
        trueName = name;
    }

    /** Opens the bank's sign page for the chosen card. */
    public void doneClick() {
        if (card == null) {
            return;
        }
        SupportAddBank.payCard = card;
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "bankId", card.bankId);
        BaseAddCardPresenter.putEncrypted(json, "trueName", trueName);
        BaseAddCardPresenter.putEncrypted(json, "certNo", certNo);
        HttpClient.startRequest("gate_sign.htm", json, false, host.getActivity(), new NetCallback<SignCardInfo>() {
            @Override
            public void success(FragmentActivity activity, SignCardInfo info) {
                signId = info.signId;
                WebViewActivity.launch(activity, info.signUrl);
            }
        });
    }

    /** Back from the bank's page: a signed card goes on in the flow; unsigned, the page stays. */
    public void hostResume() {
        if (signId == null) {
            return;
        }
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "signId", signId);
        HttpClient.startRequest("query_gate_sign_result.htm", json, false, host.getActivity(), new NetCallback<SignCardInfo>() {
            @Override
            public void success(FragmentActivity activity, SignCardInfo info) {
                if (info != null && SignCardInfo.STATUS_SUCCESS.equals(info.status)) {
                    signId = null;
                    CardBankDetailHelper helper = CardBankDetailHelper.current();
                    host.onDialogBackPressed();
                    if (helper != null) {
                        helper.afterSigned(info.quickPayId);
                    }
                }
            }
        });
    }

    /** The identity can't add a card of this bank without its number: the flow's card-number page. */
    public void jumpToAddCard1() {
        CardBankDetailHelper helper = CardBankDetailHelper.current();
        if (helper != null) {
            helper.jumpToAddCard1();
        }
    }
}
