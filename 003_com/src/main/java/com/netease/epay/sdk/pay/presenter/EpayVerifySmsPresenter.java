/*
 * Presenter of the risk SMS step for a payment. sendSms asks for a code for the paying card and
 * leaves the reply to the inherited smsCallback. verifySms then packs the typed code with the
 * inherited chargeId and attach and hands it to PayingActivity.baseVerifyResult.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.VerifySmsFragment;
import com.netease.epay.sdk.risk.presenter.EpayRiskSmsPresenter;

import org.json.JSONObject;

/**
 * The SMS step of a payment's verification: the code is sent for the paying card (send_pay_sms.htm)
 * and goes with the payment.
 */
public class EpayVerifySmsPresenter extends EpayRiskSmsPresenter {

    public EpayVerifySmsPresenter(VerifySmsFragment frag) {
        super(frag);
    }

    @Override
    public void sendSms() {
        // A card that pays directly comes first, else the card of a combined payment; when neither
        // exists, quickPayId is null.
        Card card = PayData.nowPayChooser instanceof Card ? (Card) PayData.nowPayChooser : PayData.getCombineCardInfo();
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "quickPayId", card == null ? null : card.getBankQuickPayId());
        HttpClient.startRequest("send_pay_sms.htm", params, false, frag.getActivity(), smsCallback);
    }

    @Override
    public void verifySms(String code) {
        // Outside PayingActivity there is no baseVerifyResult to call, so the code is dropped.
        if (!(frag.getActivity() instanceof PayingActivity)) {
            return;
        }
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "challengeType", "SMS");
        LogicUtil.jsonPut(json, "smsCode", code);
        // chargeId and attach are the parent presenter's fields, sent as they stand at this
        // moment.
        LogicUtil.jsonPut(json, "chargeId", chargeId);
        LogicUtil.jsonPut(json, "attach", attach);
        ((PayingActivity) frag.getActivity()).baseVerifyResult(json, null);
    }
}
