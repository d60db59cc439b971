/*
 * Runs the SMS step of a risk check. It sends and then verifies a code over one of two channels,
 * picked by frag.isUrsSms(): the "verifyUrs" controller route, or the get_risk_challenge_info.htm
 * request. Each send result is turned into an initSendSmsView call on the fragment. Each verify
 * builds a JSON challenge and hands it to the fragment as a RiskFragment, through onVerifySuccess
 * for the route channel and onVerifyRisk for the request channel. The phone number and risk type
 * come from the fragment's arguments when the presenter is built.
 */
package com.netease.epay.sdk.risk.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.ui.RiskFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class EpayRiskSmsPresenter implements RiskSmsFragment.IRiskSmsPresenter {

    protected RiskSmsFragment frag;
    protected String chargeId;
    protected String attach;
    public String mobilePhone;
    public String smsRiskType;

    /**
     * Without fragment arguments the account mobile is used and smsRiskType stays null, which
     * verifyRiskSms later maps to the "sms" key.
     */
    public EpayRiskSmsPresenter(RiskSmsFragment frag) {
        this.frag = frag;
        if (frag.getArguments() != null) {
            mobilePhone = frag.getArguments().getString("epaysdk_sms_mobile");
            smsRiskType = frag.getArguments().getString("epaysdk_sms_riskType");
        } else {
            mobilePhone = BaseData.accountMobile;
        }
    }

    /**
     * On success it keeps chargeId and attach from the reply and marks the number as sent. On
     * failure it shows the not-yet-sent text with both flags false.
     */
    protected NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity act, SmsCode data) {
            chargeId = data.chargeId;
            attach = data.attach;
            frag.initSendSmsView("验证码已发送至:" + mobilePhone, true, true);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            frag.initSendSmsView("验证码将发送至:" + mobilePhone, false, false);
            return false;
        }
    };

    @Override
    public void sendSms() {
        if (frag.isUrsSms()) {
            sendUrsSms();
        } else {
            sendRiskSms();
        }
    }

    private void sendUrsSms() {
        // A successful send shows the display account id; a failure falls back to a plain label
        // with both flags false.
        ControllerRouter.route("verifyUrs", frag.getActivity(), ControllerJsonBuilder.getUrsVerifySendJson(frag.getRiskAccountId()), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    frag.initSendSmsView("已发送至:" + frag.getDisplayAccountId(), true, true);
                } else {
                    frag.initSendSmsView("短信验证码", false, false);
                }
            }
        });
    }

    private void sendRiskSms() {
        // The request carries only the biz type, and its reply is handled by smsCallback.
        JSONObject jsonObject = new JsonBuilder().addBizType().build();
        HttpClient.startRequest("get_risk_challenge_info.htm", jsonObject, false, frag.getActivity(), smsCallback);
    }

    @Override
    public void verifySms(String pwd) {
        if (frag.isUrsSms()) {
            verifyUrsSms(pwd);
        } else {
            verifyRiskSms(pwd);
        }
    }

    private void verifyUrsSms(String pwd) {
        ControllerRouter.route("verifyUrs", frag.getActivity(), ControllerJsonBuilder.getUrsVerifySmsJson(frag.getRiskAccountId(), pwd), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Only success is acted on. It builds a ursToken challenge from the loginId and
                // loginToken in the result's otherParams.
                if (result.isSuccess) {
                    JSONObject data = new JSONObject();
                    LogicUtil.jsonPut(data, "challengeType", "ursToken");
                    LogicUtil.jsonPut(data, "loginId", result.otherParams.opt("loginId"));
                    LogicUtil.jsonPut(data, "loginToken", result.otherParams.opt("loginToken"));
                    ((RiskFragment) frag).onVerifySuccess(data);
                }
            }
        });
    }

    private void verifyRiskSms(String pwd) {
        try {
            JSONObject data = new JSONObject();
            JSONObject challengeInfo = new JSONObject();
            // The key is smsRiskType, or "sms" when that is null or empty. For example, a null
            // type and pwd "123456" give {"challengeInfo":{"sms":"123456"}}. putOpt adds nothing
            // when pwd is null.
            challengeInfo.putOpt(TextUtils.isEmpty(smsRiskType) ? "sms" : smsRiskType, pwd);
            data.put("challengeInfo", challengeInfo);
            ((RiskFragment) frag).onVerifyRisk(data);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0301_P");
        }
    }
}
