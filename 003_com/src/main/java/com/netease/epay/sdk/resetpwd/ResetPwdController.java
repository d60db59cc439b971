package com.netease.epay.sdk.resetpwd;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdActivity;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdFragment;

import org.json.JSONObject;

/**
 * The "resetPwd" business: the pay password set again ("isShortPwd": the 6-digit short one) in
 * ResetPwdActivity. The user proves it is them with the code texted to the account's mobile (the
 * "risk" SMS challenge), then types the new password twice (ResetPwdFragment), which the server
 * keeps (reset_pay_pwd.htm). Set: 000000; closed: FC0000.
 */
public class ResetPwdController extends BaseController {

    public ResetPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        afterSignIn(context, () -> JumpUtil.go2Activity(context, ResetPwdActivity.class, null));
    }

    /** The SMS challenge on the host page; passed, the new password is asked there. */
    public void verifySms(FragmentActivity host) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "challengeType", "sms");
        LogicUtil.jsonPut(json, "scene", getScene());
        ControllerRouter.route("risk", host, json, result -> {
            if (result.isSuccess) {
                LogicUtil.showFragmentKeepAll(new ResetPwdFragment(), "resetPwd", host);
            } else {
                deal(new BaseEvent(result.code, result.msg));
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
