/*
 * Full-screen page where the user types the long payment password. Verify hashes the input with
 * MD5 and submits it through onVerifyRisk, as pwdValidItem under security-verify submit or as
 * challengeInfo otherwise. Password-error codes clear the field. The forget-password link shows
 * tips, or a face-switch offer when verifying another account that allows it.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : 直接输入长密码进行验证
 */

public class RiskLongPwdFragment extends RiskFragment implements IFullScreenDialogFragment {

    private EditText etLongPwd;
    private TextView tvForgetPwd;

    /**
     * Shows the clean-up icon at the right only while the field has text; 0 removes the drawable.
     */
    private TextWatcher watcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etLongPwd != null) {
                etLongPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(s) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };
    /**
     * Default tip text. showForgetPwdDialog replaces it with the front-config value when one is
     * set, and the replacement stays for this instance.
     */
    private String TIPS = "1. 若忘记支付密码，请登录网易支付APP找回支付密码；\n2. 如果对支付账号身份信息存在疑问请登录网易支付APP自动申诉，或者联系电话客服400-0000000。";

    public static RiskLongPwdFragment newInstance() {
        RiskLongPwdFragment fragment = new RiskLongPwdFragment();
        return fragment;
    }


    @Override
    protected String getChallengeType() {
        return "payPassword";
    }


    /**
     * Falls back to the base endpoint only when no "risk" controller is registered.
     */
    @Override
    protected String getSubmitResultUrl() {
        RiskController controller = (RiskController) ControllerRouter.getController("risk");
        if (controller == null) {
            return super.getSubmitResultUrl();
        } else {
            return controller.getSubmitResultUrl();
        }
    }

    /**
     * When verifying another account, unhandled failures are also reported to the callback as
     * handled here.
     */
    @Override
    public boolean interceptRiskError() {
        return super.interceptRiskError() || isVerifyOtherAccount();
    }

    private void showForgetPwdDialog() {
        // 由平台前置返回资料
        if (BaseData.frontConfigMap != null && !TextUtils.isEmpty(BaseData.frontConfigMap.FORGET_PWD_KEY)) {
            TIPS = BaseData.frontConfigMap.FORGET_PWD_KEY;
        }

        // The face-switch dialog needs both other-account verification and the controller allowing
        // the switch.
        if (isVerifyOtherAccount() && allowSwitchVerifyItem2FaceDetect()) {
            showSwitchVerifyDialog();
        } else {
            showNormalForgetPwdDialog();
        }
    }

    private void showNormalForgetPwdDialog() {
        LogicUtil.showFragmentKeepAll(new TitleMessageFragment.Builder().setMsg(TIPS).build(), "forgetPassword", getActivity());
    }

    /**
     * Only the message and right button are customised. The right button hands off through the
     * static RiskController.switchToFace with the risk account id, and does nothing if the
     * controller is gone.
     */
    protected void showSwitchVerifyDialog() {
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return TIPS;
            }

            @Override
            public String getRight() {
                return "切换人脸验证";
            }

            @Override
            public void rightClick() {
                RiskController controller = (RiskController) ControllerRouter.getController("risk");
                if (controller != null) {
                    RiskController.switchToFace(getActivity(), getChallengeType(), controller.getRiskAccountId());
                }
            }
        }), "forgetPassword", getActivity());
    }

    /**
     * The hash is computed before handleInputCompleted so the hook sees the same value that would
     * be submitted.
     */
    private void verifyLongPwd() {
        JSONObject json = new JSONObject();
        try {
            JSONObject challengeInfo = new JSONObject();
            String md5 = DigestUtil.getMD5(etLongPwd.getText().toString());
            // 用于某些风控情况使用
            if (handleInputCompleted(md5)) {
                return;
            }

            if (shouldUseSecurityVerifySubmit()) {
                // 支付密码校验项
                JSONObject pwdValidItem = new JSONObject();
                LogicUtil.jsonPut(pwdValidItem, "validContent", md5);
                LogicUtil.jsonPut(json, "pwdValidItem", pwdValidItem);

                LogicUtil.jsonPut(json, "challengeType", "payPassword");
            } else {
                // Legacy shape: {"challengeInfo":{"payPassword":md5},"isEnterAssistPwd":false}.
                challengeInfo.putOpt("payPassword", md5);
                json.put("challengeInfo", challengeInfo);
                json.put(IS_RISK_PASSWORD_PASS, false);
            }

            onVerifyRisk(json);
        } catch (JSONException e) {
            // Only the put calls on this branch declare JSONException; it is reported with its
            // code and nothing is submitted.
            ExceptionUtil.handleException(e, "EP0305");
        }
    }

    @Override
    public void verifyFail(ArrayList<String> remainedCardList) {
        // The card list is ignored; the field is cleared for a fresh entry.
        etLongPwd.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and wrapped in MockDialogFragmentLayout for dialog-style
        // display.
        View layout = inflater.inflate(R.layout.epaysdk_frag_risk_long, null);
        etLongPwd = (EditText) layout.findViewById(R.id.et_token);
        etLongPwd.addTextChangedListener(watcher);
        tvForgetPwd = (TextView) layout.findViewById(R.id.tvForgetPwd);

        FragmentTitleBar fragmentTitleBar = layout.findViewById(R.id.ftb);
        setupTitleBarAction(fragmentTitleBar);

        Button btnVerify = (Button) layout.findViewById(R.id.btn_riskverify_token_c);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyLongPwd();
            }
        });

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPwdDialog();
            }
        });

        new EditBindButtonUtil(btnVerify).addEditText(etLongPwd);

        forceShowKeyboard(etLongPwd);

        setupRiskOtherAccount(layout);
        // For other-account verification the link is relabelled, matching the switch dialog shown
        // on click.
        if (isVerifyOtherAccount()) {
            tvForgetPwd.setText("遇到问题？");
        }

        return new MockDialogFragmentLayout(getActivity(), layout);
    }
}
