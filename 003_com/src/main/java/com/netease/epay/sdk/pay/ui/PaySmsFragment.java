/*
 * onCreateView binds the code box, the send link and the tip, ties the pay button to the box
 * through EditBindButtonUtil, and calls sendSms when opened for a just-chosen card that has no
 * code yet. sendSms disables the link and requests a code. On success it keeps the reply in
 * smsCode, shows the phone number, starts a 60-second countdown and opens the keyboard; on failure
 * it re-enables the link. pay sends the typed code with smsCode's chargeId and attach through
 * onPay. payResponse clears the box and, when the code is no longer valid, stops the countdown so
 * a new code can be requested.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

/**
 * Paying with the code texted to the card's phone (send_pay_sms.htm): the code goes with the
 * payment. A card the user just picked has its code sent at once; else the user asks for it.
 */
public class PaySmsFragment extends PayFragment implements IPayDialogFragment {
    private static final String KEY_FROM_CHOSEN = "isPayingCardFromChosen";
    private EditText etSms;
    private TextView tvSendSms;
    private TextView tvPayResultTip;
    /**
     * The last send reply, null until a send succeeds; it belongs to the fragment rather than its
     * view, so it outlives a rebuilt view.
     */
    private SmsCode smsCode;
    /**
     * The running countdown, cancelled when the view goes or the code is no longer valid.
     */
    private CountDownTimer countDown;

    public static PaySmsFragment getInstance(boolean isPayingCardFromChosen) {
        PaySmsFragment fragment = new PaySmsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_CHOSEN, isPayingCardFromChosen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epaysdk_frag_paysms, null);
        method = Method.PaySms;
        initView(rootView);
        etSms = rootView.findViewById(R.id.et_pay_sms);
        tvSendSms = rootView.findViewById(R.id.tv_send_sms);
        tvPayResultTip = rootView.findViewById(R.id.tvPayResultTip);
        tvSendSms.setOnClickListener(v -> sendSms());
        // When the layout has a pay button, its state follows what is typed in the box.
        if (btnPay != null) {
            new EditBindButtonUtil(btnPay).addEditText(etSms);
        }
        // Auto-send happens once per fragment: after a successful send, smsCode is set and a
        // rebuilt view doesn't send again, while after a failed one a rebuilt view tries again.
        if (smsCode == null && getArguments() != null && getArguments().getBoolean(KEY_FROM_CHOSEN)) {
            sendSms();
        }
        return new MockDialogFragmentLayout(getActivity(), rootView);
    }

    /** The card the code is for: the one paying, or a combined payment's. */
    private Card payingCard() {
        if (PayData.nowPayChooser instanceof Card) {
            return (Card) PayData.nowPayChooser;
        }
        return PayData.getCombineCardInfo();
    }

    private void sendSms() {
        final Card card = payingCard();
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "quickPayId", card == null ? null : card.getBankQuickPayId());
        // Disabled before the request, so repeated taps don't send twice; a failure, the
        // countdown's end or an invalid-code answer turns it back on.
        tvSendSms.setEnabled(false);
        HttpClient.startRequest("send_pay_sms.htm", params, false, getActivity(), new NetCallback<SmsCode>() {
            @Override
            public void success(FragmentActivity activity, SmsCode code) {
                // Stored before the isAdded check, so the reply counts even if the page closed in
                // the meantime.
                smsCode = code;
                if (!isAdded()) {
                    return;
                }
                // Without a card, the account's phone is shown; a null number leaves only the
                // prefix.
                String mobile = card == null ? BaseData.accountMobile : card.getMobilePhone();
                tvPayResultTip.setText("验证码已发送至" + (mobile == null ? "" : mobile));
                startCountDown();
                forceShowKeyboard(etSms);
            }

            @Override
            public boolean parseFailureBySelf(com.netease.epay.sdk.base.network.NewBaseResponse response) {
                if (isAdded()) {
                    tvSendSms.setEnabled(true);
                }
                return false;
            }
        });
    }

    private void startCountDown() {
        // 60 seconds in 1-second steps: onTick gets the milliseconds left, so 45000 shows 45
        // seconds, and onFinish restores the link.
        countDown = new CountDownTimer(60_000, 1_000) {
            @Override
            public void onTick(long left) {
                tvSendSms.setText((left / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                tvSendSms.setText("重新获取");
                tvSendSms.setEnabled(true);
            }
        }.start();
    }

    @Override
    void pay() {
        super.pay();
        // A new object for each tap; the typed code goes as it is, because the pay button's state
        // is left to EditBindButtonUtil.
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "challengeType", "SMS");
        LogicUtil.jsonPut(json, "smsCode", etSms.getText().toString());
        // Without a send reply, chargeId and attach are left out.
        if (smsCode != null) {
            LogicUtil.jsonPut(json, "chargeId", smsCode.chargeId);
            LogicUtil.jsonPut(json, "attach", smsCode.attach);
        }
        // Disabled so the same code isn't submitted twice while its answer is pending.
        btnPay.setEnabled(false);
        onPay(json);
    }

    /** A wrong code is typed again; one no longer valid is asked for again. */
    @Override
    public void payResponse(Boolean flagAuthCodeEffective) {
        super.payResponse(flagAuthCodeEffective);
        // The box is cleared on every answer, whether the code was valid or not.
        etSms.setText("");
        // Only an explicit FALSE resets the link; null or TRUE keep the countdown running, so a
        // wrong but still valid code waits out the rest of the 60 seconds.
        if (Boolean.FALSE.equals(flagAuthCodeEffective)) {
            if (countDown != null) {
                countDown.cancel();
            }
            tvSendSms.setText("重新获取");
            tvSendSms.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer writes to tvSendSms, so it is cancelled along with the view; the field still
        // holds the cancelled timer afterwards.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
