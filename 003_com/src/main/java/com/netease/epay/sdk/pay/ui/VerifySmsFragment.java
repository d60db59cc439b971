/*
 * SMS verification step of a payment, built on RiskSmsFragment. getInstance chooses which phone
 * number is shown and stores it in the arguments. Sending and checking codes go through an
 * EpayVerifySmsPresenter created in onCreateView. Aborting with balance-combined pay returns to
 * the combine fragment.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.presenter.EpayVerifySmsPresenter;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

/**
 * desc   : 短信验证界面
 */

public class VerifySmsFragment extends RiskSmsFragment {

    private EpayVerifySmsPresenter presenter;

    public VerifySmsFragment() {
        super();
    }

    /**
     * The card's mobile number is used when the current chooser is a PayCard, or when
     * balance-combined pay has a combine card. Otherwise the account mobile is kept and
     * isquickpaymobile stays false.
     */
    public static VerifySmsFragment getInstance() {
        String mobile = BaseData.accountMobile;
        PayCard payCard = null;
        boolean isQuickpyMobile = false;
        IPayChooser chooser = PayData.nowPayChooser;
        // Example: a PayCard chooser gives its own mobile with the flag true. A balance chooser
        // without combine pay keeps BaseData.accountMobile with the flag false. So does a combine
        // mode whose card info is null.
        if (chooser instanceof PayCard) {
            payCard = (PayCard) chooser;
        } else if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            payCard = PayData.getCombineCardInfo();
        }
        if (payCard != null) {
            mobile = payCard.getMobilePhone();
            isQuickpyMobile = true;
        }

        VerifySmsFragment verifySmsFragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("epaysdk_sms_isquickpaymobile", isQuickpyMobile);
        bundle.putString("epaysdk_sms_mobile", mobile);
        bundle.putString("epaysdk_sms_riskType", "sms");
        verifySmsFragment.setArguments(bundle);
        return verifySmsFragment;
    }

    @Override
    protected void abortRisk() {
        // With either balance-combined mode selected, aborting refreshes PayBalanceCombineFragment
        // instead of running the base abort.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayBalanceCombineFragment.updatePayBalanceCombineFragment(getActivity());
        } else {
            super.abortRisk();
        }
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar,
                    payItemVerify -> ((PayingActivity) getActivity()).switchVerifyItem(payItemVerify));
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made each time the view is created. Before the first view creation,
        // verifySms and sendSms find no presenter and show an error toast.
        presenter = new EpayVerifySmsPresenter(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void verifySms(String sms) {
        // Without a presenter the code is not checked. The user sees a toast and a report is
        // uploaded.
        if (presenter != null) {
            presenter.verifySms(sms);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP1962");
        }
    }

    @Override
    public void sendSms() {
        // Without a presenter no SMS is sent. The user sees a toast and a report is uploaded.
        if (presenter != null) {
            presenter.sendSms();
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP1963");
        }
    }
}
