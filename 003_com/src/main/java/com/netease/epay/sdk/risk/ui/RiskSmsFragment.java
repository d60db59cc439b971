/*
 * Drives an SMS challenge through a presenter. The page asks it to send a code as soon as the view
 * is built, shows the tip and a one-minute resend countdown through initSendSmsView, and passes
 * the completed code to it for checking. Account getters read the registered "risk" controller. A
 * result carrying a login token goes on to the risk control, and other results go to
 * RiskFragment's handling.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;
import com.netease.epay.sdk.risk.presenter.EpayRiskSmsPresenter;

import org.json.JSONObject;

/**
 * An SMS code as the challenge: the code is sent as the page opens, and the six digits typed go to
 * the verification. Arguments: "epaysdk_sms_mobile", "epaysdk_sms_isquickpaymobile" (the card's
 * phone), "epaysdk_sms_riskType" (the challenge's key; "ursSms": the account's own code).
 */
public class RiskSmsFragment extends RiskFragment implements IFullScreenDialogFragment {
    private IRiskSmsPresenter presenter;
    private TextView tvTip;
    private TextView tvSend;
    private SmsAuthCodeEditText etSms;
    private CountDownTimer countDown;

    /**
     * The page's two requests: sendSms after the button is disabled, and verifySms with the full
     * code typed.
     */
    public interface IRiskSmsPresenter {
        void sendSms();

        void verifySms(String code);
    }

    public static RiskSmsFragment newInstance(String mobile, String riskType) {
        RiskSmsFragment fragment = new RiskSmsFragment();
        Bundle args = new Bundle();
        args.putString("epaysdk_sms_mobile", mobile);
        args.putString("epaysdk_sms_riskType", riskType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getChallengeType() {
        return "sms";
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created with each new view, before the sendSms call below needs it.
        presenter = new EpayRiskSmsPresenter(this);
        View layout = inflater.inflate(R.layout.epaysdk_frag_risk_sms, null);
        setupTitleBarAction((FragmentTitleBar) layout.findViewById(R.id.ftb));
        tvTip = layout.findViewById(R.id.tv_sms_tip);
        tvSend = layout.findViewById(R.id.tv_send_sms);
        etSms = layout.findViewById(R.id.et_risk_sms);
        tvSend.setOnClickListener(v -> sendSms());
        etSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String text, int len) {
            }

            @Override
            public void onTextInputCompleted(String text) {
                verifySms(text);
            }
        });
        setupRiskOtherAccount(layout);
        // The first code is requested as soon as the view exists, without a tap.
        sendSms();
        return new MockDialogFragmentLayout(getActivity(), layout);
    }

    protected void verifySms(String sms) {
        presenter.verifySms(sms);
    }

    public void sendSms() {
        // Disabled here; only initSendSmsView turns it back on, either at once or when its
        // countdown ends.
        tvSend.setEnabled(false);
        presenter.sendSms();
    }

    /** text: where the code went; sent: it was sent; countdown: resending waits a minute. */
    public void initSendSmsView(String text, boolean sent, boolean countdown) {
        // The answer can arrive after the page is gone; touching its views then is skipped.
        if (!isAdded()) {
            return;
        }
        tvTip.setText(text);
        // A running countdown is stopped first, so two timers never write the button text
        // together.
        if (countDown != null) {
            countDown.cancel();
        }
        if (sent && countdown) {
            countDown = new CountDownTimer(60_000, 1_000) {
                @Override
                public void onTick(long left) {
                    // Whole seconds by integer division: with 42,300 ms left, the label shows 42.
                    tvSend.setText((left / 1000) + "秒后重发");
                }

                @Override
                public void onFinish() {
                    tvSend.setText("重新获取");
                    tvSend.setEnabled(true);
                }
            }.start();
        } else {
            tvSend.setText(sent ? "重新获取" : "获取验证码");
            tvSend.setEnabled(true);
        }
    }

    @Override
    public void onSmsVerifyFail(Boolean flagAuthCodeEffective) {
        if (etSms != null) {
            etSms.setText("");
        }
        // Boolean.FALSE.equals treats null as not false, so only an explicit false stops the
        // countdown and re-enables sending, keeping the current tip text.
        if (Boolean.FALSE.equals(flagAuthCodeEffective)) {
            initSendSmsView(tvTip.getText().toString(), true, false);
        }
    }

    /** The code is the account's own (the account's SMS business "verifyUrs"). */
    public boolean isUrsSms() {
        // Also false when no arguments were set, as for the page built with new RiskSmsFragment().
        return getArguments() != null && "ursSms".equals(getArguments().getString("epaysdk_sms_riskType"));
    }

    /** The account of the code: the one the risk names, else the session's. */
    public String getRiskAccountId() {
        RiskController controller = ControllerRouter.getController("risk");
        // Null when no risk controller is registered; the risk's account id counts only when it is
        // non-empty (isRiskOnOtherAccount).
        return controller == null ? null : controller.isRiskOnOtherAccount() ? controller.getRiskAccountId()
                : controller.getBus().accountId;
    }

    public String getDisplayAccountId() {
        RiskController controller = ControllerRouter.getController("risk");
        // Same choice as getRiskAccountId; the display id is returned as it is, even when it is
        // null.
        return controller == null ? null : controller.isRiskOnOtherAccount() ? controller.getRiskDisplayAccountId()
                : controller.getBus().showAccountName;
    }

    /** The account's login that its own code gave goes to the risk control as the "ursToken" challenge. */
    @Override
    public void onVerifySuccess(JSONObject obj) {
        // A null result, or one without loginToken, goes to RiskFragment's default handling.
        if (obj != null && obj.has("loginToken")) {
            onVerifyRisk(obj);
        } else {
            super.onVerifySuccess(obj);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so its ticks no longer write to the views of a destroyed page.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
