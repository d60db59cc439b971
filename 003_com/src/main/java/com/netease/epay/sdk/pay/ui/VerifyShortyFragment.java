/*
 * Short-password verification step of a payment, built on RiskShortPwdFragment. The entered
 * password goes to PayingActivity.baseVerifyResult, and the title bar lets the user switch to
 * another verification method.
 */
package com.netease.epay.sdk.pay.ui;

import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;

/**
 * desc   : 短密码界面
 */

public class VerifyShortyFragment extends RiskShortPwdFragment {

    public VerifyShortyFragment() {
    }

    public static VerifyShortyFragment newInstance() {
        return new VerifyShortyFragment();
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
    public boolean handleInputCompleted(String password) {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity)getActivity()).baseVerifyResult(null, password);
        }
        // Returns true even when the host is not PayingActivity and the password is not passed on.
        return true;
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar,
                    payItemVerify -> ((PayingActivity) getActivity()).switchVerifyItem(payItemVerify));
        }
    }
}
