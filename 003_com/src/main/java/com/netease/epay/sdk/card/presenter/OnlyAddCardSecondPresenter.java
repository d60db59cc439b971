/*
 * Drives the holder-and-phone page that follows the card-number step. The constructor reads the
 * card, bank, kind, holder, phone and pay-gate info from the fragment's arguments. initView lays
 * out the inputs for a credit or debit card. doneClick hands off to the base class's signCard,
 * which reads the CVV2, holder, ID number and phone through the getters here. The SMS page it
 * opens is OnlyAddCard3Fragment, tied back to this presenter.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.base_card.presenter.BaseAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;

import org.json.JSONObject;

import java.util.Map;

/**
 * The holder and phone step of the add-card business (the number step's card in the arguments):
 * Done signs the card with the holder typed here.
 */
public class OnlyAddCardSecondPresenter extends BaseAddCardPresenter<OnlyAddCard2Fragment>
        implements AddCard2Fragment.IAddCardSecondPresenter {
    /**
     * This is the phone passed from the previous step; when non-empty it wins over the one typed
     * here (see getMobilePhone).
     */
    private String mobilePhone;
    private BankPayGateInfo bankPayGateInfo;

    public OnlyAddCardSecondPresenter(OnlyAddCard2Fragment host) {
        this.host = host;
        // Read at construction, so the fragment must already be attached; a detached fragment
        // gives null here.
        actv = host.getActivity();
        Bundle bundle = host.getArguments();
        if (bundle != null) {
            isCreditCard = bundle.getBoolean("addcard_is_credit", false);
            cardNum = bundle.getString("addcard_card_number");
            bankId = bundle.getString("addcard_bank_id");
            accountName = bundle.getString("addcard_account_name");
            mobilePhone = bundle.getString("addcard_mobile_phone");
            // getSerializable returns null for a missing key, so both of these objects may be
            // null.
            prefillMobilePhone = (PrefillMobilePhone) bundle.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) bundle.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    @Override
    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    /** The phone the server offers for the card. */
    public void getPrefillMobilePhone() {
        // Only success is handled. The offered phone is stored even when empty, but is shown only
        // while the fragment is still added, since the reply can arrive after it is removed.
        HttpClient.startRequest("get_prefill_mobile_phone.htm", getJsonForCard(), false, actv, new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone phone) {
                prefillMobilePhone = phone;
                if (phone != null && !TextUtils.isEmpty(phone.mobilePhone) && host.isAdded()) {
                    host.showPrefillMobile(phone.mobilePhone);
                }
            }
        }, false);
    }

    @Override
    public void doneClick() {
        // Without a bank id the card is not signed: the case is reported to Sentry and Done does
        // nothing, so the user stays on this page.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP1934_P");
            return;
        }
        signCard();
    }

    @Override
    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    @Override
    public String getInputMobilePhone() {
        return mobilePhone;
    }

    @Override
    public boolean isCreditCard() {
        return isCreditCard;
    }

    @Override
    public void updateCreditExpire(String creditExpire) {
        this.creditExpire = creditExpire;
    }

    @Override
    protected JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonForCard().build();
    }

    @Override
    protected AddCard3Fragment newSmsFragment(String phone) {
        return OnlyAddCard3Fragment.newInstance(this, phone);
    }

    @Override
    protected void trackData(Map<String, String> extra) {
        host.trackData("cardInfoInput", "nextButton", "callResult", extra);
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(InputLayout.TYPE_CVV2);
    }

    /** The holder: the user's known name, the one passed on, else the one typed. */
    @Override
    protected String getCardAccountName() {
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        }
        return !TextUtils.isEmpty(accountName) ? accountName : host.getInputLayout().getContent(InputLayout.TYPE_NAME);
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(InputLayout.TYPE_ID);
    }

    @Override
    protected String getMobilePhone() {
        // An empty passed phone falls back to the phone typed on the page.
        return !TextUtils.isEmpty(mobilePhone) ? mobilePhone : host.getMobilePhone();
    }
}
