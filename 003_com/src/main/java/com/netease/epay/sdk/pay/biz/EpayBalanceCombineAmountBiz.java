/*
 * execute builds get_pay_amount.htm's params from the method chosen in PayData, then adds the
 * partner card, a preAuth payType and the password-free opening flag. It hands the reply to the
 * caller's callback.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * The split of a combined payment (get_pay_amount.htm): what the balance (or the wallet's balance)
 * pays and what its partner pays, a card (combineQuickPayId) or, for the wallet, the balance (null).
 */
public class EpayBalanceCombineAmountBiz {

    public void execute(FragmentActivity activity, String combineQuickPayId, NetCallback<GetPayAmount> callback) {
        JSONObject params = new JsonBuilder().build();
        // When the chooser is a WalletBalanceInfo, PayData fills the wallet's fields and paymethod
        // is walletBalanceCombinePay. Any other chooser gives balanceCombinePay with balanceInfo's
        // amount, or null when there is no balanceInfo.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            PayData.jsonPutWalletBalanceCombinePayMethod(params);
            LogicUtil.jsonPut(params, "paymethod", "walletBalanceCombinePay");
        } else {
            LogicUtil.jsonPut(params, "paymethod", "balanceCombinePay");
            LogicUtil.jsonPut(params, "balanceAmount", PayData.balanceInfo == null ? null : PayData.balanceInfo.amount);
        }
        // A null or empty id leaves quickPayId out.
        if (!TextUtils.isEmpty(combineQuickPayId)) {
            LogicUtil.jsonPut(params, "quickPayId", combineQuickPayId);
        }
        // Only preAuth is forwarded; installment or a null payType is left out.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        // Adds openPasswdFreePay true only when the pay controller has the open-password-free
        // button selected.
        PayController.addPasswordFreePayInfo(params);
        HttpClient.startRequest("get_pay_amount.htm", params, false, activity, callback);
    }
}
