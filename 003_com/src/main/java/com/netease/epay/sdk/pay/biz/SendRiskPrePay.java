package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Before a payment goes out: the risk control gets how it was verified, and when the short
 * password's digits were typed and deleted (upload_pay_risk_label.htm); no answer is awaited.
 */
public class SendRiskPrePay {

    public void upload(FragmentActivity activity, String verifyItem) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "riskLabel", verifyItem);
        LogicUtil.jsonPut(params, "pwdInputTimeStamps", TextUtils.join(",", PayData.pwdInputTimeStamps));
        LogicUtil.jsonPut(params, "pwdDelTimeStamps", TextUtils.join(",", PayData.pwdDelTimeStamps));
        PayData.pwdInputTimeStamps.clear();
        PayData.pwdDelTimeStamps.clear();
        HttpClient.startRequest("upload_pay_risk_label.htm", params, false, activity, null, false);
    }
}
