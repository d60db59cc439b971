/*
 * Records a "show" event for the cashier's pay-method step. The one-argument form derives payType,
 * bankId and quickPayId from PayData.nowPayChooser and passes them to the full form. The full form
 * adds the verify item and the order id and sends the event.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;

import java.util.HashMap;
import java.util.Map;

/** The data point of the verification (or method) the cashier shows for the order's pay method. */
public class TrackEventBiz {

    /** The chosen method with the verification shown. */
    public void execute(FragmentActivity activity, String verifyItem) {
        IPayChooser chooser = PayData.nowPayChooser;
        String payType = null;
        String bankId = null;
        String quickPayId = null;
        // A card gives "bindQuick" with its bank and quick-pay ids, and the two balances give only
        // their type. Any other chooser, or none, leaves all three values null.
        if (chooser instanceof Card) {
            payType = "bindQuick";
            bankId = ((Card) chooser).bankId;
            quickPayId = ((Card) chooser).getBankQuickPayId();
        } else if (chooser instanceof BalanceInfo) {
            payType = "balance";
        } else if (chooser instanceof HomeData.WalletBalanceInfo) {
            payType = "walletBalance";
        }
        execute(activity, payType, bankId, quickPayId, verifyItem);
    }

    /**
     * Every key is put into the map even when its value is null.
     */
    public void execute(FragmentActivity activity, String payType, String bankId, String quickPayId, String verifyItem) {
        Map<String, String> values = new HashMap<>();
        values.put("payType", payType);
        values.put("bankId", bankId);
        values.put("quickPayId", quickPayId);
        values.put("verifyItem", verifyItem);
        CustomerDataBus bus = BaseData.getBus();
        // Without a data bus, bizNo goes in as null.
        values.put("bizNo", bus == null ? null : bus.orderId);
        EpayDaTrackUtil.trackEvent("cashier", "payMethod", null, null, "show", values);
    }
}
