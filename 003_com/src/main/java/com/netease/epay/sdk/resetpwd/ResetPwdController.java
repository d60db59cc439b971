package com.netease.epay.sdk.resetpwd;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdActivity;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdFragment;
import com.netease.epay.sdk.together.SetPwdNetCallBack;

import org.json.JSONObject;

/**
 * The "resetPwd" business: the pay password set again ("isShortPwd": the 6-digit short one) in
 * ResetPwdActivity. The user proves it is them with the code texted to the account's mobile (the
 * "risk" SMS challenge), then types the new password twice (ResetPwdFragment), which the server
 * keeps (reset_pay_pwd.htm). Set: 000000; closed: FC0000.
 */
public class ResetPwdController extends BaseController {
    /** The key the business runs under, which its pages look it up by. */
    protected String businessKey = "resetPwd";

    public ResetPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        Bundle args = new Bundle();
        args.putString("key", businessKey);
        afterSignIn(context, () -> JumpUtil.go2Activity(context, ResetPwdActivity.class, args));
    }

    /** The SMS challenge on the host page; passed, the new password is asked there. */
    public void showPages(FragmentActivity host) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "challengeType", "sms");
        LogicUtil.jsonPut(json, "scene", getScene());
        ControllerRouter.route("risk", host, json, result -> {
            if (result.isSuccess) {
                LogicUtil.showFragmentKeepAll(ResetPwdFragment.newInstance(businessKey), "resetPwd", host);
            } else {
                deal(new BaseEvent(result.code, result.msg));
            }
        });
    }

    /** The new password, the same twice: the server keeps it (encrypted with its key); then the business ends. */
    public void submit(SdkFragment page, String pwd) {
        JSONObject json = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(json, "newPayPwd", RSA.encode(BaseData.getPK(), pwd));
        LogicUtil.jsonPut(json, "encryptType", "RSA2");
        LogicUtil.jsonPut(json, "isShortPwd", isShortPwd());
        LogicUtil.jsonPut(json, "scene", getScene());
        HttpClient.startRequest("reset_pay_pwd.htm", json, false, page.getActivity(), new SetPwdNetCallBack(page.getActivity()) {
            @Override
            protected void goNextStep(boolean success) {
                if (success) {
                    page.dismissAllowingStateLoss();
                    deal(new BaseEvent("000000", null));
                }
            }
        });
    }

    public boolean isShortPwd() {
        return params.optBoolean("isShortPwd");
    }

    public String getScene() {
        return params.optString("scene", null);
    }

    /** The business ends with the event: its page closes. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        if (pages.isExistTargetClass(ResetPwdActivity.class)) {
            pages.popAndFinishAboveTargetClass(ResetPwdActivity.class);
        }
        exit(event);
    }
}
