package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's data for the order: the user's pay methods (cards, balance, wallet balance, online
 * banks, password-free pay, cards to add), the order's amount and the offers around them. The
 * combine requests answer the partners of a balance with it too (cardInfos, balanceInfo).
 */
public class HomeData {
    @SerializedName("cardInfos")
    public ArrayList<PayCard> cardInfos;
    @SerializedName("balanceInfo")
    public BalanceInfo balanceInfo;
    @SerializedName("walletBalanceInfo")
    public WalletBalanceInfo walletBalanceInfo;
    @SerializedName("ebankInfo")
    public EbankInfo ebankInfo;
    @SerializedName("passwdFreePayInfo")
    public PasswdFreePayInfo passwdFreePayInfo;
    @SerializedName("promoteLimitDto")
    public PromoteLimitDto promoteLimitDto;
    @SerializedName("firstBindCardInfos")
    public List<FirstBindCardInfo> firstBindCardInfos;
    @SerializedName("specificCardInfos")
    public List<SpecificCardInfo> specificCardInfos;
    @SerializedName("newBindCardInfo")
    public NewBindCardInfo newBindCardInfo;
    @SerializedName("switchAccountPermit")
    public SwitchAccountPermit switchAccountPermit;
    /** The order the list shows the methods in (e.g. "BALANCE", "AVAILABLE_CARD", "NEW_CARD"). */
    @SerializedName("payMethods")
    public List<String> payMethods;
    @SerializedName("accountShowName")
    public String accountShowName;
    @SerializedName("accountMobile")
    public String accountMobile;
    @SerializedName("biometricsDisplayInfo")
    public BiometricsDisplayInfo biometricsDisplayInfo;
    @SerializedName("openPasswordFreeInfo")
    public OpenPasswordFreeInfo openPasswordFreeInfo;
    @SerializedName("isCanUseFingerprintPay")
    public boolean isCanUseFingerprintPay;
    @SerializedName("needSetShortPwd")
    public boolean needSetShortPwd;
    /** The method the cashier starts with: BALANCE, WALLET_BALANCE, QUICKPAY (defaultQuickPayId), FREE_PWD_PAY. */
    @SerializedName("defaultPayMethod")
    public String defaultPayMethod;
    @SerializedName("defaultQuickPayId")
    public String defaultQuickPayId;
    /** The order's amounts with the default method. */
    @SerializedName("amount")
    public GetPayAmount.Amount amount;

    /** Makes this the cashier's data. */
    public void initPayMethodData() {
        BaseData.cardInfos = cardInfos;
        if (!TextUtils.isEmpty(accountMobile)) {
            BaseData.accountMobile = accountMobile;
        }
        PayData.balanceInfo = balanceInfo;
        PayData.walletBalanceInfo = walletBalanceInfo;
        PayData.ebankInfo = ebankInfo;
        PayData.passwdFreePayInfo = passwdFreePayInfo;
        PayData.promoteLimitDto = promoteLimitDto;
        PayData.firstBindCardInfos = firstBindCardInfos;
        PayData.specificCardInfos = specificCardInfos;
        PayData.newBindCardInfo = newBindCardInfo;
        PayData.switchAccountPermit = switchAccountPermit;
        PayData.payMethods = payMethods;
        PayData.accountShowName = accountShowName;
        PayData.biometricsDisplayInfo = biometricsDisplayInfo;
        PayData.openPasswordFreeInfo = openPasswordFreeInfo;
        PayData.isCanUseFingerprintPay = isCanUseFingerprintPay;
        PayData.needSetShortPwd = needSetShortPwd;
        if (amount != null) {
            GetPayAmount payAmount = new GetPayAmount();
            payAmount.amount = amount;
            payAmount.initAmountData();
        }
    }

    /**
     * The method the cashier opens with: the card of quickPayId when it is usable (a card the user just
     * added or picked), else the server's default, else none (the user picks one).
     */
    public IPayChooser defaultPayChooser(String quickPayId) {
        String defaultCardId = "QUICKPAY".equals(defaultPayMethod) ? defaultQuickPayId : null;
        for (String cardId : new String[]{TextUtils.isEmpty(quickPayId) ? null : quickPayId, defaultCardId}) {
            if (cardId != null && cardInfos != null) {
                for (PayCard card : cardInfos) {
                    if (cardId.equals(card.quickPayId) && card.isUsable()) {
                        return card;
                    }
                }
            }
        }
        IPayChooser chooser = null;
        if ("BALANCE".equals(defaultPayMethod)) {
            chooser = balanceInfo;
        } else if ("WALLET_BALANCE".equals(defaultPayMethod)) {
            chooser = walletBalanceInfo;
        } else if ("FREE_PWD_PAY".equals(defaultPayMethod)) {
            chooser = passwdFreePayInfo;
        }
        return chooser != null && chooser.isUsable() ? chooser : PayChooserImpl.newInstance();
    }

    /** The offer to open password-free pay with this payment. */
    public static class OpenPasswordFreeInfo {
        @SerializedName("passFreePayAgreements")
        public List<SignAgreementInfo> passFreePayAgreements;
        @SerializedName("openTitle")
        public String openTitle;
        @SerializedName("canFastRefundImg")
        public String canFastRefundImg;
    }

    /** A pay method that is a plain entry of the server: its title, note, icon and use. */
    abstract static class Chooser implements IPayChooser {
        @SerializedName("title")
        public String title;
        @SerializedName("msg")
        public String msg;
        @SerializedName("useable")
        public String useable = "USEABLE";
        @SerializedName("iconUrl")
        public String iconUrl;
        @SerializedName("label")
        public String label;
        @SerializedName("couponInfo")
        public String couponInfo;
        @SerializedName("baseVerifyPolicy")
        public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesp() {
            return msg;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
            return baseVerifyPolicy;
        }

        @Override
        public int getIconDefaultRes() {
            return R.drawable.epaysdk_icon_balance;
        }

        @Override
        public boolean isUsable() {
            return "USEABLE".equals(useable);
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getCouponInfo() {
            return couponInfo;
        }

        @Override
        public boolean passwordFreePaymentLimitCoupon() {
            return false;
        }
    }

    /** The wallet's balance; short of the amount it may combine with a card or the balance. */
    public static class WalletBalanceInfo extends Chooser {
        @SerializedName("amount")
        public String amount;
        @SerializedName("tips")
        public String tips;
        @SerializedName("balanceCombinePay")
        public boolean balanceCombinePay;
        /** The verification when the wallet pays together with the balance. */
        @SerializedName("balanceCombineBaseVerifyPolicy")
        public ArrayList<BaseVerifyPolicy> balanceCombineBaseVerifyPolicy;

        @Override
        public String getTitle() {
            return (TextUtils.isEmpty(title) ? "钱包余额" : title) + "（¥" + amount + "）";
        }
    }

    /** Online banking: the banks offered at once, and the page of all banks. */
    public static class EbankInfo {
        @SerializedName("isDisplay")
        public boolean isDisplay;
        @SerializedName("isUseable")
        public boolean isUseable;
        @SerializedName("note")
        public String note;
        @SerializedName("ebanks")
        public List<Ebank> ebanks;
        @SerializedName("ebankListUrl")
        public String ebankListUrl;

        /** A bank whose own page (or app) takes the payment. */
        public static class Ebank extends Chooser {
            @SerializedName("bankId")
            public String bankId;

            @Override
            public int getIconDefaultRes() {
                return R.drawable.epaysdk_icon_bankdefault;
            }
        }

        /** The entry of the page of all banks. */
        public static class EbankListItem extends Chooser {
            public EbankListItem() {
                title = "网银支付";
            }

            public void setUseable(boolean isUseable, String note) {
                useable = isUseable ? "USEABLE" : "UNUSEABLE";
                msg = note;
            }

            @Override
            public int getIconDefaultRes() {
                return R.drawable.epaysdk_icon_bankdefault;
            }
        }
    }

    /** Paying without a password, within the limit the user opened. */
    public static class PasswdFreePayInfo extends Chooser {
        @Override
        public String getTitle() {
            return TextUtils.isEmpty(title) ? "免密支付" : title;
        }

        /** Its coupon is one for opening password-free pay. */
        @Override
        public boolean passwordFreePaymentLimitCoupon() {
            return true;
        }
    }

    /** Raising the limit of the verification-free pay by a face check. */
    public static class PromoteLimitDto extends Chooser {
        @SerializedName("code")
        public String code;
    }
}
