/*
 * Shows the fingerprint step of a risk check. When the view is created it starts fingerprint
 * authentication. It falls back to the short-password fragment if that start fails, after too many
 * failed tries, on a button click, or on a risk error. On success the signed data plus the top bus
 * sessionId is RSA-encrypted and offered to handleInputCompleted. Unless that call takes it, the
 * data is sent through onVerifyRisk as a payFingerPrint challenge.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

public class RiskFpFragment extends RiskFragment implements View.OnClickListener, FingerPrintHelper.SimpleAuthenticationCallback, IFullScreenDialogFragment {
    protected Button bntSwitchPwd;
    protected FingerPrintHelper fingerPrintHelper;

    public static RiskFpFragment newInstance() {
        RiskFpFragment fragment = new RiskFpFragment();
        return fragment;
    }

    /**
     * The null check covers teardown before onCreateView has created the helper.
     */
    protected void cancelFingerPrint() {
        if (fingerPrintHelper != null)
            fingerPrintHelper.stopAuthenticate();
    }

    /**
     * Swaps to the short-password screen before the parent handles the error, and returns the
     * parent's answer.
     */
    @Override
    public boolean interceptRiskError() {
        useShortPwdVerfiy();
        return super.interceptRiskError();
    }


    @Override
    public void onDestroy() {
        cancelFingerPrint();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        useShortPwdVerfiy();
    }

    /**
     * Unlike cancelFingerPrint, this calls the helper without a null check.
     */
    protected void useShortPwdVerfiy() {
        RiskShortPwdFragment newFragment = RiskShortPwdFragment.newInstance();
        LogicUtil.showFragmentInActivity(newFragment, getActivity());
        fingerPrintHelper.stopAuthenticate();
    }

    @Override
    public void onAuthenticationFail(boolean isExceedLimit) {
        // Failures under the limit are ignored, so the user can try again.
        if (isExceedLimit) {
            useShortPwdVerfiy();
        }
    }

    @Override
    public void onAuthenticationSucceeded(String fpSignedData) {
        JSONObject data = new JSONObject();
        JSONObject challengeInfo = new JSONObject();

        // The session id is appended before encryption; signed data "abc" with session "s1"
        // encrypts "abcs1".
        String encrypyData = RSA.encode(BaseData.getPK(), fpSignedData + ControllerRouter.getTopBus().sessionId);
        // A true result means the encrypted value was already handled, so nothing is sent.
        if (handleInputCompleted(encrypyData)) {
            return;
        }
        LogicUtil.jsonPut(challengeInfo, "payFingerPrint", encrypyData);
        LogicUtil.jsonPut(data, "challengeInfo", challengeInfo);
        LogicUtil.jsonPut(data, "encryptType", "RSA2");
        onVerifyRisk(data);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_risk_fingerprint, null);
        setupTitleBarAction((FragmentTitleBar) view.findViewById(R.id.ftb));

        bntSwitchPwd = (Button) view.findViewById(R.id.bntSwitchPwd);
        bntSwitchPwd.setOnClickListener(this);

        fingerPrintHelper = new FingerPrintHelper(getActivity().getApplicationContext());
        fingerPrintHelper.setPurpose(2);
        // The callback is set before authenticate() so that its results reach this fragment.
        fingerPrintHelper.setCallback(this);
        // If authentication cannot start, the fragment switches to the short password and returns
        // no view.
        if (!fingerPrintHelper.authenticate()) {
            useShortPwdVerfiy();
            return null;
        }

        MockDialogFragmentLayout epayFrameLayout = new MockDialogFragmentLayout(getActivity(), view);
        adjustFPLayout(epayFrameLayout);
        return epayFrameLayout;
    }
}
