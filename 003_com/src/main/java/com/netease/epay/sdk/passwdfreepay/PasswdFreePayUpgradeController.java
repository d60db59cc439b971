package com.netease.epay.sdk.passwdfreepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

import org.json.JSONObject;

/**
 * The "passwdFreePayUpgrade" business: the guide that raises the password-free quota
 * (PasswdFreePayUpgradeGuideActivity), after a payment ("isUpgradeAfterPay") or before one.
 * Upgraded: 000000; skipped: FC2208.
 */
public class PasswdFreePayUpgradeController extends BaseController {
    public boolean isUpgradeAfterPay;

    public PasswdFreePayUpgradeController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isUpgradeAfterPay = params.optBoolean("isUpgradeAfterPay");
    }

    @Override
    public void start(final Context context) {
        afterSignIn(context, () -> openPage(context));
    }

    private void openPage(Context context) {
        Intent intent = new Intent(context, PasswdFreePayUpgradeGuideActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        while (pages.isExistTargetClass(PasswdFreePayUpgradeGuideActivity.class)) {
            pages.popAndFinishAboveTargetClass(PasswdFreePayUpgradeGuideActivity.class);
        }
        exit(event);
    }
}
