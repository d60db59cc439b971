/*
 * Shows the shared finger prompt with purpose 2 and, once a finger is recognised, sends the signed
 * data to the server. Each outcome, including a server failure, goes through end, which stops the
 * sensor, finishes the activity and hands the event to the "finger" business. show must run before
 * the fragment is displayed, because the uuid it stores is read only when the finger succeeds.
 */
package com.netease.epay.sdk.finger;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Verifies the user with the finger (the "finger" business's VERIFY): the device's fingerprint-pay
 * token, encrypted with the server's key and the session, goes to verify_fingerprint.htm with the
 * verification's uuid; the outcome ends the business.
 */
public class FingerprintVerifyFragment extends FingerprintPromptFragment {
    private String uuid;

    public FingerprintVerifyFragment() {
        // Here an unusable sensor and too many failed fingers both end with FC2302, and both
        // messages send the user to password verification.
        super("验证指纹", 2, new FingerEvent("FC2302", "指纹不可用，请使用密码验证"), "指纹验证失败次数过多，请使用密码验证");
    }

    public void show(FragmentActivity activity, String uuid) {
        this.uuid = uuid;
        setCancelable(false);
        LogicUtil.showFragmentInActivity(this, activity);
    }

    @Override
    public void onAuthenticationSucceeded(String fpSignedData) {
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "uuid", uuid);
        // The sensor's signed data and the top business's session id are joined before encryption,
        // so the one encrypted value carries both.
        LogicUtil.jsonPut(json, "payFingerPrint", RSA.encode(BaseData.getPK(), fpSignedData + ControllerRouter.getTopBus().sessionId));
        LogicUtil.jsonPut(json, "encryptType", "RSA2");
        HttpClient.startRequest("verify_fingerprint.htm", json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object response) {
                end(new FingerEvent("000000", "指纹验证成功"));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                end(new FingerEvent(response.retcode, response.retdesc));
                return true;
            }
        });
    }
}
