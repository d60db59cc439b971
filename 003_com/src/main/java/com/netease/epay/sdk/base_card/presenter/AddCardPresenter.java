package com.netease.epay.sdk.base_card.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.model.QuerySupportAddBanksInfo;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The first add-card page's data: the user's real-name state, the banks the user may add
 * (letter-indexed), the recommended banks and cards, the page's coupon
 * (query_add_card_bank_list.htm); and the list of banks that add a card without its number
 * (query_gate_sign_bank_list.htm).
 */
public class AddCardPresenter {
    protected AddCardFragment host;
    protected FragmentActivity actv;

    public AddCardPresenter(AddCardFragment host) {
        this.host = host;
        actv = host.getActivity();
    }

    /** The request of the bank list; a flow adds its own fields. */
    protected JSONObject getBankListRequest() {
        return new JsonBuilder().addBizType().build();
    }

    public void initView() {
        AddCardFirstPresenter.queryIdentityInfo(actv, () -> {
            if (host.isAdded()) {
                host.updateInputCardHint();
            }
        });
        HttpClient.startRequest("query_add_card_bank_list.htm", getBankListRequest(), false, actv, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportAddBanksInfo info) {
                if (!host.isAdded()) {
                    return;
                }
                ArrayList<SupportAllBank> banks = info == null || info.allBanks == null ? new ArrayList<>() : info.allBanks;
                host.updateBankListView(banks);
                host.updateRecommendBanks(info == null || info.recommendBanks == null ? new ArrayList<>() : info.recommendBanks);
                host.updateOrderInfo(info == null ? null : info.couponInfo);
                host.autoJumpToFirstBankPage(banks);
            }
        });
    }

    /** The bank the order names (its bankId or style): its page opens when it adds a card without the number. */
    public void querySupportGateSign(final String bankId) {
        HttpClient.startRequest("query_gate_sign_bank_list.htm", getBankListRequest(), false, actv, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportAddBanksInfo info) {
                if (info == null || !info.hasSupportBanks() || !host.isAdded()) {
                    return;
                }
                for (SupportAddBank bank : info.supportBanks) {
                    if (bank.supportGateSign() && isOfBank(bank, bankId)) {
                        host.jumpToBankPage(bank);
                        return;
                    }
                }
            }
        });
    }

    private static boolean isOfBank(SupportAddBank bank, String bankId) {
        if (bankId.equals(bank.bankStyleId)) {
            return true;
        }
        for (int i = 0; bank.bankCardList != null && i < bank.bankCardList.size(); i++) {
            if (bankId.equals(bank.bankCardList.get(i).bankId)) {
                return true;
            }
        }
        return false;
    }

    /** The banks that add a card without its number, as a page of the flow. */
    public void jumpToOneKeyAddCardBankList() {
        HttpClient.startRequest("query_gate_sign_bank_list.htm", getBankListRequest(), false, actv, new NetCallback<QuerySupportAddBanksInfo>() {
            @Override
            public void success(FragmentActivity activity, QuerySupportAddBanksInfo info) {
                if (info != null && info.hasSupportBanks() && actv instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) actv).setContentFragment(
                            CardBankListFragment.getInstance(SdkGson.getGson().toJson(info.supportBanks)));
                }
            }
        });
    }
}
