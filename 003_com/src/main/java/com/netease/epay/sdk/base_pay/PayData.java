package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's state while an order is paid: the user's pay methods (HomeData), the one chosen and
 * its verification steps, a balance's partner in a combined payment, the amounts, and the paid
 * order. clear() forgets it when the payment ends.
 */
public class PayData {
    public static IPayChooser nowPayChooser;
    /** The verification shown now, the ones done (by step) and the step. */
    public static String nowBaseVerifyItem;
    public static String[] baseVerifyItemList;
    public static int nowVerifyPolicyIndex;
    /** Fingerprint was tried once in this payment: its step falls back to the switch item. */
    public static boolean isUseFingerprintOnce;
    public static boolean isCanUseFingerprintPay;
    /** The user has no short password yet: a card added to pay with sets one first. */
    public static boolean needSetShortPwd;

    public static BalanceInfo balanceInfo;
    public static HomeData.WalletBalanceInfo walletBalanceInfo;
    public static HomeData.EbankInfo ebankInfo;
    public static HomeData.PasswdFreePayInfo passwdFreePayInfo;
    public static HomeData.PromoteLimitDto promoteLimitDto;
    public static List<FirstBindCardInfo> firstBindCardInfos;
    public static List<SpecificCardInfo> specificCardInfos;
    public static NewBindCardInfo newBindCardInfo;
    public static SwitchAccountPermit switchAccountPermit;
    public static List<String> payMethods;
    public static String accountShowName;
    public static BiometricsDisplayInfo biometricsDisplayInfo;
    public static HomeData.OpenPasswordFreeInfo openPasswordFreeInfo;

    /** A combined payment: the balance's partner (a card, or the balance in a wallet payment) and the split. */
    public static String combineQuickPayId;
    public static List<PayCard> combineCardInfos;
    public static BalanceInfo combineBalanceInfo;
    public static GetPayAmount.Amount combineGetPayAmount;

    /** The amounts with the chosen method. */
    public static GetPayAmount.Amount payAmount;
    public static PayingResponse payingResp;
    /** Auto-renewal opens with the payment without asking (the result page then shows it). */
    public static boolean openAutoRenewalSilent;
    /** When the short-password digits were typed and deleted, for the risk control. */
    public static final List<String> pwdDelTimeStamps = new ArrayList<>();
    public static final List<String> pwdInputTimeStamps = new ArrayList<>();

    private static boolean hasCombinePartner() {
        return (combineCardInfos != null && !combineCardInfos.isEmpty()) || combineBalanceInfo != null;
    }

    /** The balance pays together with a card. */
    public static boolean selectBalanceCombinePay() {
        return nowPayChooser instanceof BalanceInfo && ((BalanceInfo) nowPayChooser).balanceCombinePay && hasCombinePartner();
    }

    /** The wallet's balance pays together with a card or the balance. */
    public static boolean selectWalletBalanceCombinePay() {
        return nowPayChooser instanceof HomeData.WalletBalanceInfo
                && ((HomeData.WalletBalanceInfo) nowPayChooser).balanceCombinePay && hasCombinePartner();
    }

    /** The partner card of a combined payment, or null (none, or the balance). */
    public static PayCard getCombineCardInfo() {
        if (TextUtils.isEmpty(combineQuickPayId) || combineCardInfos == null) {
            return null;
        }
        for (PayCard card : combineCardInfos) {
            if (combineQuickPayId.equals(card.getBankQuickPayId())) {
                return card;
            }
        }
        return null;
    }

    /** The partner of a combined payment: its card, else the balance. */
    public static IPayChooser getNowCombinePayChooser() {
        return TextUtils.isEmpty(combineQuickPayId) ? combineBalanceInfo : getCombineCardInfo();
    }

    /** The method fields of a wallet payment combined with a card (quickPayId) or the balance (balanceAmount). */
    public static void jsonPutWalletBalanceCombinePayMethod(JSONObject json) {
        LogicUtil.jsonPut(json, "payMethod", "walletBalanceCombinePay");
        LogicUtil.jsonPut(json, "walletBalanceAmount", walletBalanceInfo == null ? null : walletBalanceInfo.amount);
        if (!TextUtils.isEmpty(combineQuickPayId)) {
            LogicUtil.jsonPut(json, "quickPayId", combineQuickPayId);
        } else if (combineBalanceInfo != null) {
            LogicUtil.jsonPut(json, "balanceAmount", combineBalanceInfo.amount);
        }
    }

    /** Forgets the payment. */
    public static void clear() {
        nowPayChooser = null;
        nowBaseVerifyItem = null;
        baseVerifyItemList = null;
        nowVerifyPolicyIndex = 0;
        isUseFingerprintOnce = false;
        isCanUseFingerprintPay = false;
        needSetShortPwd = false;
        balanceInfo = null;
        walletBalanceInfo = null;
        ebankInfo = null;
        passwdFreePayInfo = null;
        promoteLimitDto = null;
        firstBindCardInfos = null;
        specificCardInfos = null;
        newBindCardInfo = null;
        switchAccountPermit = null;
        payMethods = null;
        accountShowName = null;
        biometricsDisplayInfo = null;
        openPasswordFreeInfo = null;
        combineQuickPayId = null;
        combineCardInfos = null;
        combineBalanceInfo = null;
        combineGetPayAmount = null;
        payAmount = null;
        payingResp = null;
        openAutoRenewalSilent = false;
        pwdDelTimeStamps.clear();
        pwdInputTimeStamps.clear();
        PayConstants.setSelectedCoupons(null, null, null);
    }
}
