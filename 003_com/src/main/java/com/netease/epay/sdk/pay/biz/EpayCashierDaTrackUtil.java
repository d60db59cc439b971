/*
 * Turns cashier state into tracking values. trackData stamps each event with the order id and the
 * real-name state and sends it under the cashier category. The two helpers name a pay page's
 * verification constant and a chosen pay method for those events.
 */
package com.netease.epay.sdk.pay.biz;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.ui.PayFragment;

import java.util.HashMap;
import java.util.Map;

/** The cashier's data points: the pay page's verification and the order. */
public class EpayCashierDaTrackUtil {

    public static void trackData(String button, String targetUrl, String opType, Map<String, String> values) {
        // A null map is replaced. A given map is written into, so the caller's own map gains bizNo
        // and isRealName.
        if (values == null) {
            values = new HashMap<>();
        }
        CustomerDataBus bus = BaseData.getBus();
        // bizNo is null when the session has no customer data bus.
        values.put("bizNo", bus == null ? null : bus.orderId);
        // String.valueOf turns the boolean into "true" or "false".
        values.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("cashier", "cashier", button, targetUrl, opType, values);
    }

    /** The name of a pay page's verification (PayFragment.Method). */
    public static String getTrackDataPayVerifyName(int method) {
        // For example, PayFragment.Method.PaySms gives "sms". A constant not listed here gives
        // null.
        switch (method) {
            case PayFragment.Method.PayShorty:
                return "shortPassword";
            case PayFragment.Method.PayPwd:
                return "payPassword";
            case PayFragment.Method.PaySms:
                return "sms";
            case PayFragment.Method.PayFinger:
                return "fingerprint";
            case PayFragment.Method.PayEbank:
                return "ebank";
            case PayFragment.Method.PayValidateFree:
                return "validateFree";
            case PayFragment.Method.PayPasswdFree:
                return "passwdFree";
            default:
                return null;
        }
    }

    public static String getPayMethodByPayChooser(IPayChooser chooser) {
        // The first matching type wins, so a chooser is checked as a Card before anything else. A
        // chooser of none of these types, or null, gives null.
        if (chooser instanceof Card) {
            return "quickPay";
        } else if (chooser instanceof BalanceInfo) {
            return "balancePay";
        } else if (chooser instanceof HomeData.WalletBalanceInfo) {
            return "walletBalancePay";
        } else if (chooser instanceof HomeData.EbankInfo.Ebank) {
            return "ebankPay";
        } else if (chooser instanceof HomeData.PasswdFreePayInfo) {
            return "passwdFreePay";
        }
        return null;
    }
}
