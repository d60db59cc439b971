/*
 * Ends the quota upgrade guide: upGradePay asks the server to raise the password-free quota, and
 * on success shows a toast and calls exit with 000000. exit picks a message for the code and hands
 * the event to the controller registered as passwdFreePayUpgrade.
 */
package com.netease.epay.sdk.passwdfreepay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

/** The quota upgrade (upgrade_passwd_free_quota.htm) and the guide's exits. */
public class PasswdFreePayUpgradePresenter {
    private final FragmentActivity activity;

    public PasswdFreePayUpgradePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Ends the business: FC2208 skipped, FC0000 closed, 000000 upgraded. */
    public void exit(String code) {
        // User abort gets the constant's own message and FC2208 a fixed skip message. Any other
        // code, such as 000000, gets a null message.
        String msg = ErrorConstant.CUSTOM_CODE.USER_ABORT.code.equals(code) ? ErrorConstant.CUSTOM_CODE.USER_ABORT.msg
                : "FC2208".equals(code) ? "用户暂不升级免密额度" : null;
        BaseController controller = ControllerRouter.getController("passwdFreePayUpgrade");
        // If no controller is registered, nothing ends.
        if (controller != null) {
            controller.deal(new BaseEvent(code, msg, activity));
        }
    }

    public void upGradePay() {
        HttpClient.startRequest("upgrade_passwd_free_quota.htm", new JsonBuilder().addBizType().build(), false, activity,
                new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity act, Object response) {
                        ToastUtil.show(act, "免密额度已升级");
                        exit("000000");
                    }
                });
    }
}
