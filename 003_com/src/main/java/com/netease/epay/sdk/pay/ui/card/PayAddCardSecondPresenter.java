/*
 * Presenter behind PayAddCard2Fragment. It holds the card details from the fragment's arguments
 * and supplies the base presenter's submission with values from them or from the input form. The
 * constructor reads the bundle keys that PayAddCard2Fragment.newInstance writes, so the arguments
 * must already be set. For a card re-sign in CardPayActivity, the prefilled phone comes from the
 * current card; otherwise it is requested from the server. doneClick requires a bank id and then
 * starts the base class's bind-pay support request.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Map;

public class PayAddCardSecondPresenter extends BaseAddCardPresenter<PayAddCard2Fragment> {

    /**
     * Phone from the arguments. When it is non-empty, it takes precedence over the form's phone
     * field and the fragment skips the prefill lookup.
     */
    private String mobilePhone;
    /**
     * Null when the caller passed none; the fragment then requests gate info by bank id.
     */
    private BankPayGateInfo bankPayGateInfo;

    public PayAddCardSecondPresenter(PayAddCard2Fragment host) {
        this.host = host;
        // The host must already be attached to an SdkActivity, or this cast fails.
        actv = (SdkActivity) host.getActivity();
        Bundle bundle = host.getArguments();
        if (bundle != null) {
            isCreditCard = bundle.getBoolean("addcard_is_credit", false);
            cardNum = bundle.getString("addcard_card_number");
            bankId = bundle.getString("addcard_bank_id");
            accountName = bundle.getString("addcard_account_name");
            mobilePhone = bundle.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) bundle.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) bundle.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    public void getPrefillMobilePhone() {
        // The re-sign path needs an existing prefill object. The card comes from the current
        // chooser or, for a balance or wallet-balance combined pay, from the combined card. No
        // card means nothing is shown and no request is made.
        if (actv instanceof CardPayActivity && ((CardPayActivity) actv).isResignCardPay() && prefillMobilePhone != null) {
            Card cardInfo = null;
            if (PayData.nowPayChooser instanceof Card) {
                cardInfo = (Card) PayData.nowPayChooser;
            } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
                cardInfo = PayData.getCombineCardInfo();
            }
            if (cardInfo == null) return;
            prefillMobilePhone.mobilePhone = cardInfo.getMobilePhone();
            // The prefill is tagged QuickPay and carries the card's quick pay id alongside its
            // number.
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = cardInfo.getBankQuickPayId();
            host.showPrefillMobilePhone(cardInfo.getMobilePhone());
            return;
        }
        JSONObject jo = new JsonBuilder().build();
        HttpClient.startRequest("get_prefill_mobile_phone.htm", jo, false, actv,
                new NetCallback<PrefillMobilePhone>() {
                    @Override
                    public void success(FragmentActivity actv, PrefillMobilePhone bean) {
                        // A response arriving after the fragment is hidden is dropped, and the
                        // earlier prefill stays.
                        if (host != null && host.isVisible()) {
                            prefillMobilePhone = bean;
                            if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                                host.showPrefillMobile(prefillMobilePhone.mobilePhone);
                            }
                        }
                    }
                }, false);
    }

    public void doneClick() {
        // Without a bank id the support query cannot be made, so the case is reported and the
        // click ends here.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP1934_P");
            return;
        }
        requestSupportBindPay(bankId);
    }

    @Override
    protected void trackData(Map<String, String> extra) {
        host.trackData("cardInfoInput", "nextButton", "callResult", extra);
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    @Override
    protected String getCardAccountName() {
        String acountName;
        // Precedence is the logged-in user name, then the argument name, then the typed name. For
        // example, an empty BaseData.userName with argument "A" returns "A".
        if (!TextUtils.isEmpty(BaseData.userName)) {
            acountName = BaseData.userName;
        } else if (!TextUtils.isEmpty(accountName)) {
            acountName = accountName;
        } else {
            acountName = host.getInputLayout().getContent(4);
        }
        return acountName;
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getMobilePhone() {
        // The argument phone wins; only when it is empty is the typed number used.
        if (!TextUtils.isEmpty(mobilePhone))
            return mobilePhone;
        else
            return host.getMobilePhone();
    }

    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    public String getInputMobilePhone() {
        return mobilePhone;
    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }
}
