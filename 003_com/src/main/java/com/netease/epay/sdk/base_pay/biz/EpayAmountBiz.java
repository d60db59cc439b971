/*
 * Asks the server for the order's amounts under a given pay method. prepareParams() turns the
 * chooser into request fields, and execute() posts them to get_pay_amount.htm and hands the result
 * to the callback.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/** The order's amounts with a pay method (get_pay_amount.htm). */
public class EpayAmountBiz {

    public void execute(FragmentActivity activity, IPayChooser payChooser, NetCallback<GetPayAmount> callback) {
        HttpClient.startRequest("get_pay_amount.htm", prepareParams(payChooser), false, activity, callback);
    }

    protected JSONObject prepareParams(IPayChooser payChooser) {
        JSONObject params = new JsonBuilder().build();
        // The chooser's runtime type picks paymethod; a card also sends its quick-pay id as
        // cardId.
        if (payChooser instanceof Card) {
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
            LogicUtil.jsonPut(params, "cardId", ((Card) payChooser).getBankQuickPayId());
        } else if (payChooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "balance");
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(params, "paymethod", "walletBalance");
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(params, "paymethod", "passwdFreePay");
        } else {
            // Any other chooser, null included, falls back to "quickpay" with no cardId.
            LogicUtil.jsonPut(params, "paymethod", "quickpay");
        }
        // payType is sent only for a pre-authorization; for every other pay type the field is left
        // out.
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        return params;
    }
}
