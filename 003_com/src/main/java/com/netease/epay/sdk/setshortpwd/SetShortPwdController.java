package com.netease.epay.sdk.setshortpwd;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.resetpwd.ResetPwdController;
import com.netease.epay.sdk.resetpwd.ui.ResetPwdFragment;

import org.json.JSONObject;

/**
 * The "setShortPwd" business: a user who has no short password yet sets one, typed twice on the
 * reset's new-password page (in ResetPwdActivity). It ends with 000000 and "shortPwd" (the 6 digits
 * as short passwords travel, with the session's encode factor), which the caller sends to the server
 * (set_short_pay_pwd.htm); closed: FC0000.
 */
public class SetShortPwdController extends ResetPwdController {

    public SetShortPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        businessKey = "setShortPwd";
    }

    /** No SMS first: the new password is asked at once. */
    @Override
    public void showPages(FragmentActivity host) {
        LogicUtil.showFragmentKeepAll(ResetPwdFragment.newInstance(businessKey), "setShortPwd", host);
    }

    @Override
    public void submit(SdkFragment page, String pwd) {
        if (!pwd.matches("\\d{6}")) {
            ToastUtil.show(page.getActivity(), "请输入6位数字密码");
            return;
        }
        page.dismissAllowingStateLoss();
        BaseEvent event = new BaseEvent("000000", null);
        JSONObject out = new JSONObject();
        LogicUtil.jsonPut(out, "shortPwd", LogicUtil.encodeShortPwd(pwd, getBus()));
        event.obj = out;
        deal(event);
    }

    @Override
    public boolean isShortPwd() {
        return true;
    }
}
