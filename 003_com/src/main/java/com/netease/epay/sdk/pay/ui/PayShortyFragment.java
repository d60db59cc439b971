/*
 * Shows a compact payment screen where the user types a grid password and submits it. onCreateView
 * wires the grid's listener; that listener stores a completed password in inputPsw and calls pay()
 * when PayData.openPasswordFreeInfo is null. pay() records which discount is selected for
 * tracking, then passes the password to the presenter through maxLength. Both showPayResult and
 * payResponse clear the grid afterwards. The forgot-password link starts the reset flow and
 * reopens PayingActivity once the reset succeeds.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.presenter.EpayPayShortyPresenter;

import java.util.HashMap;
import java.util.Map;

public class PayShortyFragment extends PayFragment implements IPayDialogFragment {
    private GridPasswordView etPwd;
    private TextView tvPayResultTip;
    private String inputPsw;
    private IPayShortyPresenter presenter;
    /**
     * Stored on the password view under BaseConstants.VIEW_TAG_KEY_RISK_LABEL so the view carries
     * this label.
     */
    private static final String RISK_LABEL = "pay";

    public static PayShortyFragment getInstance() {
        return new PayShortyFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_payshorty, null);

        // Set to 1 before initView(view) runs, so the inherited field already holds this value
        // during setup.
        method = 1;

        etPwd = view.findViewById(R.id.et_payshorty_pwd);
        etPwd.setOnPasswordChangedListener(pwdListener);
        etPwd.setTag(BaseConstants.VIEW_TAG_KEY_RISK_LABEL, RISK_LABEL);

        // The keyboard is shown automatically only when the screen is not in landscape.
        if (!UiUtil.isLandScape(getResources())) {
            etPwd.showKeyBoard();
        }

        view.findViewById(R.id.tvForgetPwd).setOnClickListener(this);
        tvPayResultTip = view.findViewById(R.id.tvPayResultTip);

        initView(view);

        // Presenter that submits the entered password
        presenter = new EpayPayShortyPresenter(this);

        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public void initView(View view, PayTableShowConfig payTableShowConfig) {

        super.initView(view, payTableShowConfig);

        refreshFingerprintPayView(view);
    }

    @Override
    public boolean showPayResult(String payResultCode, String payResultTip) {
        super.showPayResult(payResultCode, payResultTip);
        etPwd.clearPassword();
        tvPayResultTip.setText(payResultTip);
        return true;
    }

    @Override
    public void showTargetFragment(View hostViewWhithFocus, Runnable showRunnable) {
        LogUtil.v("showTargetFragment, shouldDelay:" + shouldDelay());

        // The show is delayed by 150 ms only when a focused host view exists and the password grid
        // is not always on. In every other case, including a null etPwd, the runnable runs at
        // once.
        if (hostViewWhithFocus != null && shouldDelay()) {
            hostViewWhithFocus.postDelayed(showRunnable, 150);
        } else {
            showRunnable.run();
        }
    }

    private boolean shouldDelay() {
        // False when etPwd is still null, so a call made before onCreateView never delays.
        return etPwd != null? !etPwd.isAlwaysOn() : false;

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvForgetPwd) {

            trackData("findPasswordButtonClicked", null);

            ControllerRouter.route("resetPwd",getActivity(), ControllerJsonBuilder.getResetPwdJson(false,1), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // After a successful reset, restart the paying flow
                    if (result.isSuccess) {
                        PayingActivity.startActivity(getActivity());
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is told about the rotation only when the activity is meant to lock its
        // orientation.
        if(UiUtil.shouldLockScreenOrientation(getActivity())){
            if(etPwd != null){
                etPwd.screenOrientationChange();
            }
        }
    }

    @Override
    protected void pay() {
        if (TextUtils.isEmpty(inputPsw)) {
            ToastUtil.show(getActivity(), "\u8bf7\u8f93\u5165\u652f\u4ed8\u5bc6\u7801");
        } else {
            if (presenter != null) {
                // The discount type is picked by priority: red paper first, then voucher, then
                // promotion. For example, with both a voucher and a promotion selected it is
                // "voucher". With none selected it stays null, and that null is still put into the
                // map.
                String preferentialType = null;
                if (PayConstants.getSelectedRedPaperId() != null)
                    preferentialType = "hongbao";
                else if (PayConstants.getSelectedVoucherId() != null)
                    preferentialType = "voucher";
                else if (PayConstants.getSelectedPromotionId() != null)
                    preferentialType = "promotion";

                Map<String, String> superProps1 = new HashMap<>();
                superProps1.put("preferentialType", preferentialType);
                trackData("pay", superProps1);

                // Hands the completed password to the presenter, which submits it.
                presenter.maxLength(inputPsw);
            } else {
                // Reached only if the presenter was never created: the case is reported to Sentry
                // and an error toast is shown instead of paying.
                ExceptionUtil.uploadSentry("EP1943_P");
                ToastUtil.show(getActivity(), "\u51fa\u9519\u4e86");
            }

        }
    }

    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        // Kept per listener instance, so "verifyNameInput" is tracked only for the first non-empty
        // input on this fragment.
        private boolean isFirstInput = true;

        @Override
        public void onPwdChanged(boolean isFinished, String password) {
            // Any edit clears the previous result message.
            tvPayResultTip.setText("");
            if(isFirstInput && !TextUtils.isEmpty(password)){
                isFirstInput = false;
                trackData(null, "verifyNameInput", "input", null);
            }
            if (isFinished) {
                inputPsw = password;
                // Pays automatically only when no password-free info is set. Otherwise the
                // password is just stored in inputPsw for a later pay() call.
                if (PayData.openPasswordFreeInfo == null) {
                    pay();
                }
            }
        }

        @Override
        public void riskInput(boolean isRemove) {
            super.riskInput(isRemove);
            if (isRemove) {
                // Appends millisecond timestamps as strings to the shared lists in PayData,
                // keeping deletions and inputs in separate lists.
                PayData.pwdDelTimeStamps.add(System.currentTimeMillis() + "");
            } else {
                PayData.pwdInputTimeStamps.add(System.currentTimeMillis() + "");
            }
        }
    };

    @Override
    public void payResponse(Boolean result) {
        // The result flag is ignored; the grid is cleared in every case.
        etPwd.clearPassword();
    }

    public interface IPayShortyPresenter {
        void maxLength(String pass);
    }

    @Override
    protected void refreshPasswdFreePayView(View parentView) {
        super.refreshPasswdFreePayView(parentView);
        // Links btnPay to the last cell only, the one that is filled when the password is
        // complete. Nothing is bound if the grid returns no cell array.
        TextView[] textViews = etPwd.getViewArr();
        if (textViews != null) {
            EditBindButtonUtil editBindButtonUtil = new EditBindButtonUtil(super.btnPay);
            editBindButtonUtil.addEditText(textViews[textViews.length - 1]);
        }
    }

}
