package com.netease.epay.sdk.finger;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Map;

/**
 * Opens fingerprint pay with the user's finger: a recognised finger opens it on the server
 * (open_fingerprint.htm, with the scene the business names), and the device keeps the token the
 * server gives. The outcome ends the "finger" business.
 */
public class FingerprintAuthenticationFragment extends FingerprintPromptFragment {
    public FingerprintAuthenticationFragment() {
        super("开通指纹支付", 1, new FingerEvent("FC2303", "请在系统设置中完成指纹设置，以便在网易支付中使用指纹支付"),
                "指纹验证失败次数过多，请稍后再试");
    }

    /** Shows itself on the activity. */
    public static FingerprintAuthenticationFragment getInstance(FragmentActivity activity) {
        FingerprintAuthenticationFragment fragment = new FingerprintAuthenticationFragment();
        fragment.setCancelable(false);
        LogicUtil.showFragmentInActivity(fragment, activity);
        return fragment;
    }

    @Override
    public void onAuthenticationSucceeded(String fpSignedData) {
        JSONObject json = new JsonBuilder().build();
        FingerController controller = ControllerRouter.getController("finger");
        LogicUtil.jsonPut(json, "openScene", controller == null ? null : controller.openScene);
        HttpClient.startRequest("open_fingerprint.htm", json, false, getActivity(), new NetCallback<Map<String, String>>() {
            @Override
            public void success(FragmentActivity activity, Map<String, String> response) {
                helper.saveToken(response == null ? null : response.get("fingerprintPayToken"));
                end(new FingerEvent("000000", "指纹支付已开通"));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                end(new FingerEvent(response.retcode, response.retdesc));
                return true;
            }
        });
    }
}
