package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * The sign step of a card added to pay the order: before the card is signed, the server says
 * whether the bank's new card may pay it (is_support_bind_pay.htm), and what the bank takes off
 * (get_deduction_by_bank.htm); the pay flow's SMS page (PayAddCard3Fragment) binds it.
 */
public abstract class BaseAddCardPresenter<T extends IAddCardView> extends com.netease.epay.sdk.base_card.presenter.BaseAddCardPresenter<T> {

    /** The common fields of the card requests of the pay flow. */
    static JSONObject getPayCardJson() {
        return new JsonBuilder().setBizType(CoreData.biz.getEpayNetReqVal(true)).build();
    }

    @Override
    protected JSONObject getJsonForCard() {
        return getPayCardJson();
    }

    @Override
    protected AddCard3Fragment newSmsFragment(String mobilePhone) {
        return PayAddCard3Fragment.newInstance(this, mobilePhone);
    }

    public boolean isCreditCard() {
        return isCreditCard;
    }

    /** Done: the bank's new card may pay the order, so it is signed; else the user is told. */
    public void requestSupportBindPay(String bankId) {
        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity activity, IsSupportBindPay result) {
                if (result != null && result.isSupport) {
                    signCard();
                    return;
                }
                host.setButtonEnable(true);
                LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("该银行卡暂不支持本次支付，请更换其他银行卡"), actv);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                host.setButtonEnable(true);
                return false;
            }
        });
    }

    public void requestSupportBindPay(String bankId, NetCallback<IsSupportBindPay> callback) {
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "bankId", bankId);
        HttpClient.startRequest("is_support_bind_pay.htm", json, false, actv, callback, false);
    }

    /** What the bank's card takes off the order; showLoading: the user waits for it. */
    public void requestDeductionByBank(String bankId, NetCallback<GetDeductionByBankMsg> callback, boolean showLoading) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        JSONObject json = getJsonForCard();
        LogicUtil.jsonPut(json, "bankId", bankId);
        HttpClient.startRequest("get_deduction_by_bank.htm", json, false, actv, callback, showLoading);
    }
}
