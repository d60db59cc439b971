/*
 * Fingerprint verification step of a payment, built on RiskFpFragment. Completed input is passed
 * to PayingActivity's baseVerifyResult, and the title bar lets the user switch verification
 * method. Because the base cancel hook is overridden to do nothing, recognition is stopped only
 * through the explicit super.cancelFingerPrint() calls on abort and on switch.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;

/**
 * desc   : 指纹验证界面
 */

public class VerifyFingerFragment extends RiskFpFragment {

    public VerifyFingerFragment() {
    }

    public static VerifyFingerFragment newInstance() {
        return new VerifyFingerFragment();
    }

    /**
     * Base-class calls to this hook no longer stop recognition. Code here calls
     * super.cancelFingerPrint() where stopping is wanted.
     */
    @Override
    protected void cancelFingerPrint() {
        //不取消
    }

    @Override
    protected void abortRisk() {
        // Recognition is stopped first. When balance-combined pay is selected, the combine
        // fragment is refreshed instead of running the base abort.
        super.cancelFingerPrint();
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayBalanceCombineFragment.updatePayBalanceCombineFragment(getActivity());
        } else {
            super.abortRisk();
        }
    }

    @Override
    public boolean handleInputCompleted(String password) {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, password);
        }
        // Returns true whether or not the host is PayingActivity.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 支付验证隐藏密码开关
        bntSwitchPwd.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        // The switch callback cancels recognition before changing the verification item.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar, payItemVerify -> {
                //切换前取消指纹识别
                VerifyFingerFragment.super.cancelFingerPrint();
                ((PayingActivity) getActivity()).switchVerifyItem(payItemVerify);
            });
        }
    }

    /**
     * 切换验证方式后，返回继续使用短密验证，要维持本次支付不走指纹
     */
    @Override
    protected void useShortPwdVerfiy() {
        // The flag is set before switching, and stopAuthenticate runs in both branches, so the
        // sensor stops even when the host is not PayingActivity.
        PayData.isUseFingerprintOnce = true;
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null);
        } else {
            //不会走到这里，此处但是防御一下
            ExceptionUtil.uploadSentry("EP1965");
            ToastUtil.show(getActivity(), "出错了");
        }
        fingerPrintHelper.stopAuthenticate();
    }
}
