/*
 * Second step of adding a card during payment. The fragment takes its card details from arguments
 * built by newInstance and hands input handling and submission to a PayAddCardSecondPresenter. It
 * also loads per-bank data itself. When the view is created, it first shows the phone passed in or
 * asks for a prefilled one. It then uses pay gate info that was passed in, or requests it, to
 * decide whether CVV2 and expiry rows are needed before the presenter lays out the inputs.
 * Separately, it checks bind-pay support for the bank and only then requests and shows a discount.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * 聚合收银台绑卡Fragment
 */
public class PayAddCard2Fragment extends AddCard2Fragment {

    /**
     * Created in onCreate, so it is null before then; the methods here check it before use.
     */
    private PayAddCardSecondPresenter presenter;

    /**
     * The bundle keys must match those read by the PayAddCardSecondPresenter constructor. The
     * phone, prefill and gate info may each be null, in which case onViewCreated looks them up
     * instead.
     */
    public static PayAddCard2Fragment newInstance(boolean isCreditCard, String bankId, String cardNumber, String accountName, String mobilePhone, PrefillMobilePhone prefillMobilePhone, BankPayGateInfo bankPayGateInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("addcard_is_credit", isCreditCard);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_card_number", cardNumber);
        bundle.putString("addcard_account_name", accountName);
        bundle.putString("addcard_mobile_phone", mobilePhone);
        bundle.putSerializable("addcard_prefill_mobile_phone", prefillMobilePhone);
        bundle.putSerializable("addcard_bank_pay_gate_info", bankPayGateInfo);
        PayAddCard2Fragment fragment = new PayAddCard2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reads the arguments set by newInstance in its constructor, so it must be
        // created after setArguments and before onViewCreated uses it.
        presenter = new PayAddCardSecondPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        if (presenter != null) {
            // A non-empty phone from the arguments is shown directly; only when it is missing is a
            // prefilled number looked up.
            if (TextUtils.isEmpty(presenter.getInputMobilePhone()))
                presenter.getPrefillMobilePhone();
            else
                showPrefillMobile(presenter.getInputMobilePhone());
        }

        if (getArguments() != null) {
            String bankId = getArguments().getString("addcard_bank_id");
            // Gate info passed in avoids a network call. Without it, getCvv2Info requests the info
            // by bank id, and an empty id skips the request and only lays out the rows.
            if (presenter != null && presenter.getBankPayGateInfo() != null)
                initCvv2Info(presenter.getBankPayGateInfo());
            else
                getCvv2Info(bankId);
            // The bind-pay check runs whichever CVV2 path was taken, but does nothing for an empty
            // bank id.
            getSupportBindPay(bankId);
        }
    }

    @Override
    protected void doneClick() {
        // An invalid phone stops the click before the base class or the presenter handle it.
        if (checkPhoneInvalid()) {
            return;
        }
        super.doneClick();
        if (presenter != null)
            presenter.doneClick();
        else {
            // Without a presenter nothing can be submitted, so the case is reported and a generic
            // error toast is shown.
            ExceptionUtil.uploadSentry("EP1923_P");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    public void getCvv2Info(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            if (presenter != null) {
                presenter.initView();
            }
            return;
        }
        // The body nests the bank id under payGateInfo next to bizType "order", for example
        // {"payGateInfo":{"bankId":"B"},"bizType":"order"} plus whatever JsonBuilder adds.
        JSONObject jo = new JsonBuilder().build();
        JSONObject innerJo = new JSONObject();

        LogicUtil.jsonPut(innerJo, "bankId", bankId);
        LogicUtil.jsonPut(jo, "payGateInfo", innerJo);
        LogicUtil.jsonPut(jo, "bizType", "order");

        HttpClient.startRequest("get_payGate_info_by_bank.htm", jo, false, getActivity(), new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity actv, BankPayGateInfo bankPayGateInfo) {
                initCvv2Info(bankPayGateInfo);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse baseResponse) {
                // On failure the form falls back to asking for CVV2, so the card can still be
                // entered without the gate info.
                isNeedCvv2 = true;
                // isAdded guards against a response that arrives after the fragment is detached.
                if (isAdded() && presenter != null) {
                    presenter.initView();
                }
                return false;
            }
        });

    }

    private void initCvv2Info(BankPayGateInfo bankPayGateInfo) {
        // A null response leaves the CVV2 and period flags as they were and does not trigger the
        // layout.
        if (bankPayGateInfo == null) return;
        defaultSignAgreementInfos = bankPayGateInfo.signAgreementInfos;
        if (bankPayGateInfo.payGateInfo != null) {
            // The flags are set before presenter.initView so the rows it builds reflect them. The
            // agreement infos are taken even when payGateInfo is null.
            isNeedCvv2 = bankPayGateInfo.payGateInfo.isNeedCvv2;
            showPeriod = bankPayGateInfo.payGateInfo.showPeriod;
        }

        if (isAdded() && presenter != null) {
            presenter.initView();
        }
    }

    @Override
    protected void updateCreditExpire(String period) {
        // The expiry is stored in the presenter's creditExpire field rather than on the fragment.
        if (presenter != null) {
            presenter.updateCreditExpire(period);
        }
    }

    @Override
    public void showDiscount(GetDeductionByBankMsg msg) {
        // Returns quietly if the discount label is not bound.
        if (tvOrderDiscount == null) return;
        if (msg == null) {
            // A null message clears any earlier discount text.
            tvOrderDiscount.setText("");
            return;
        }
        if (presenter != null) {
            presenter.showDiscount(tvOrderDiscount, msg);
            // The presenter decides the label's visibility; when it ends up visible, the top guide
            // tip is hidden.
            if (tvOrderDiscount.getVisibility() == View.VISIBLE) {
                tvTopGuideTip.setVisibility(View.GONE);
            }
        }
    }

    private void getDeductionByBank(String bankId) {
        if (!TextUtils.isEmpty(bankId) && presenter != null) {
            presenter.requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
                @Override
                public void success(FragmentActivity actv, GetDeductionByBankMsg bean) {
                    // Only a response with a non-empty couponDeductionAmount updates the label;
                    // any other response leaves it unchanged.
                    if (bean != null && !TextUtils.isEmpty(bean.couponDeductionAmount)) {
                        showDiscount(bean);
                    }
                }
            }, true);
        }
    }

    private void getSupportBindPay(String bankId) {
        if (!TextUtils.isEmpty(bankId) && presenter != null) {
            presenter.requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
                @Override
                public void success(FragmentActivity actv, IsSupportBindPay isSupport) {
                    // The discount is queried only for banks that support bind-pay; the callback
                    // captures the bankId parameter.
                    if (!isSupport.isSupport) {
                        return;
                    }
                    if (presenter != null) {
                        getDeductionByBank(bankId);
                    }
                }
            });
        }
    }
}
