package com.netease.epay.sdk.switchaccount;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.switchaccount.ui.SwitchAccountActivity;

import org.json.JSONObject;

/**
 * The "switchAccount" business: the user pays with another of their accounts. They name it and type
 * the code that the account's sign-in service texts it (the "verifyUrs" business, on
 * SwitchAccountFragment in SwitchAccountActivity); the login that the code gives signs the device in
 * for that account ("register") in the session of the business that routed this one, whose pages,
 * restarted, are then that account's. Switched: 000000; closed: FC0000.
 */
public class SwitchAccountController extends BaseController {

    public SwitchAccountController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(Context context) {
        JumpUtil.go2Activity(context, SwitchAccountActivity.class, null);
    }

    /** The device signs in with the account's login; a refused one keeps the session as it was. */
    public void signIn(FragmentActivity host, String loginToken) {
        CustomerDataBus bus = getBus();
        UserCredentialsInternal before = bus.userCredentials;
        bus.userCredentials = new UserCredentialsInternal();
        bus.userCredentials.token = loginToken;
        ControllerRouter.route("register", host, new JSONObject(), result -> {
            if (!result.isSuccess) {
                bus.userCredentials = before;
            } else {
                // the cashier's data was the account's before: the restarted cashier asks it again
                PayData.clear();
            }
            deal(new BaseEvent(result.isSuccess ? ErrorConstant.SUCCESS : result.code, result.msg));
        });
    }

    /** The business ends with the event: its page closes. */
    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        if (pages.isExistTargetClass(SwitchAccountActivity.class)) {
            pages.popAndFinishAboveTargetClass(SwitchAccountActivity.class);
        }
        exit(event);
    }
}
