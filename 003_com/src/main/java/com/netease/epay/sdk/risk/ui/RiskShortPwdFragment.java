/*
 * Shows a six-cell grid for the short password and encodes the finished entry with the top session
 * bus. It wraps the result as a challenge answer and hands it to RiskFragment's verification. A
 * failed check empties the grid for retyping, and the forgotten-password link opens the reset
 * business.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;

import org.json.JSONObject;

import java.util.ArrayList;

/** The 6-digit short password as the challenge: the last digit sends it (encoded with the session's factor). */
public class RiskShortPwdFragment extends RiskFragment implements IFullScreenDialogFragment {
    private GridPasswordView etPwd;

    public static RiskShortPwdFragment newInstance() {
        return new RiskShortPwdFragment();
    }

    @Override
    protected String getChallengeType() {
        return "shortPayPassword";
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.epaysdk_frag_risk_short, null);
        setupTitleBarAction((FragmentTitleBar) layout.findViewById(R.id.ftb));
        etPwd = layout.findViewById(R.id.et_risk_short_pwd);
        etPwd.setOnPasswordChangedListener(new EpaySdkPasswordChangedListener() {
            @Override
            public void onPwdChanged(boolean finished, String pwd) {
                // The listener also fires on partial input; only a finished grid is encoded and
                // sent.
                if (finished) {
                    verify(LogicUtil.encodeShortPwd(pwd, ControllerRouter.getTopBus()));
                }
            }
        });
        layout.findViewById(R.id.tvForgetPwd).setOnClickListener(v -> handleNormalForgetPassword());
        setupRiskOtherAccount(layout);
        // The keyboard comes up with the page, so typing can start at once.
        etPwd.showKeyBoard();
        return new MockDialogFragmentLayout(getActivity(), layout);
    }

    private void verify(String encoded) {
        // When RiskFragment's handleInputCompleted returns true, it has taken the input itself and
        // no request is built here.
        if (handleInputCompleted(encoded)) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject challengeInfo = new JSONObject();
        LogicUtil.jsonPut(challengeInfo, "shortPayPassword", encoded);
        LogicUtil.jsonPut(json, "challengeInfo", challengeInfo);
        // The factor sent is read from the same top bus that encoded the password in the listener.
        LogicUtil.jsonPut(json, "shortPwdEncodeFactor", LogicUtil.getFactor(ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(json, IS_RISK_PASSWORD_PASS, false);
        onVerifyRisk(json);
    }

    @Override
    public void verifyFail(ArrayList<String> remainedCardList) {
        // A rejected password clears the grid so all six digits can be typed again.
        etPwd.clearPassword();
    }

    /** A forgotten password is set again ("resetPwd"). */
    @Override
    protected void handleNormalForgetPassword() {
        // No callback is given, so this page learns nothing of the reset's outcome.
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(true, 1), null);
    }
}
