/*
 * Holds the payment's selected coupon ids in static fields and builds the payMethodInfos array for
 * an installment order from PayData.nowPayChooser. It also clears the bank-points mark on every
 * saved card. The coupon ids stay until setSelectedCoupons() replaces them; PayData.clear() sets
 * all three to null.
 */
package com.netease.epay.sdk.base_pay;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;

import org.json.JSONArray;
import org.json.JSONObject;

/** The coupons the payment uses (from its amount), and the method an installment order pays with. */
public class PayConstants {
    private static String selectedRedPaperId;
    private static String selectedVoucherId;
    private static String selectedPromotionId;

    /**
     * Each call replaces all three ids at once, and a null clears that one.
     */
    public static void setSelectedCoupons(String redPaperIds, String voucherId, String promotionId) {
        selectedRedPaperId = redPaperIds;
        selectedVoucherId = voucherId;
        selectedPromotionId = promotionId;
    }

    public static String getSelectedRedPaperId() {
        return selectedRedPaperId;
    }

    public static String getSelectedVoucherId() {
        return selectedVoucherId;
    }

    public static String getSelectedPromotionId() {
        return selectedPromotionId;
    }

    /** The chosen method, as an installment order's payMethodInfos. */
    public static JSONArray getPayMethodInfos() {
        // The chooser is read at call time, so the array reflects whatever method is chosen when
        // the order is built.
        IPayChooser chooser = PayData.nowPayChooser;
        JSONObject info = new JSONObject();
        if (chooser instanceof Card) {
            LogicUtil.jsonPut(info, "payMethod", "quickpay");
            LogicUtil.jsonPut(info, "quickPayId", ((Card) chooser).getBankQuickPayId());
        } else if (chooser instanceof BalanceInfo) {
            LogicUtil.jsonPut(info, "payMethod", "balance");
        } else if (chooser instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(info, "payMethod", "walletBalance");
        }
        // Any other chooser, null included, gives an array holding one empty object, not an empty
        // array.
        return new JSONArray().put(info);
    }

    /** A new method chosen: no card uses its bank points until the user marks them again. */
    public static void resetMarkFlag() {
        if (BaseData.cardInfos == null) {
            return;
        }
        // Only PayCard entries with bank points change; other cards and cards without points are
        // skipped.
        for (Card card : BaseData.cardInfos) {
            if (card instanceof PayCard && ((PayCard) card).getJifen() != null) {
                ((PayCard) card).getJifen().isMark = false;
            }
        }
    }
}
