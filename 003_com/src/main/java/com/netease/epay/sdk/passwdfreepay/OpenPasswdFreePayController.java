package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayActivity;

import org.json.JSONObject;

/**
 * The "openPasswdFreePay" business: the guide that opens password-free pay
 * (OpenPasswdFreePayDialogFragment), after a payment ("isOpenAfterPay") or to open and pay
 * ("isOpenAndPay"). Opened: 000000; skipped or closed: FC0000.
 */
public class OpenPasswdFreePayController extends BaseController {
    public boolean isOpenAfterPay;
    public boolean isOpenAndPay;

    public OpenPasswdFreePayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isOpenAfterPay = params.optBoolean("isOpenAfterPay");
        isOpenAndPay = params.optBoolean("isOpenAndPay");
    }

    @Override
    public void start(final Context context) {
        afterSignIn(context, () -> PasswdFreePayActivity.start(context, null));
    }

    /** The short password the cashier verified with the payment, encoded ("a"), that opens the service with it. */
    public String getA() {
        return params.optString("a", null);
    }

    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        while (pages.isExistTargetClass(PasswdFreePayActivity.class)) {
            pages.popAndFinishAboveTargetClass(PasswdFreePayActivity.class);
        }
        exit(event);
    }
}
