/*
 * Opens the upgrade guide after sign-in and ends when an event reaches deal: every guide page is
 * closed first, then the business exits with the event. isUpgradeAfterPay is read from the params
 * once, at construction.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.JumpUtil;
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
        // A missing key gives false.
        isUpgradeAfterPay = params.optBoolean("isUpgradeAfterPay");
    }

    @Override
    public void start(final Context context) {
        // The guide opens only after afterSignIn runs the action, with no extras passed to it.
        afterSignIn(context, () -> JumpUtil.go2Activity(context, PasswdFreePayUpgradeGuideActivity.class, null));
    }

    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager pages = FrameworkActivityManager.getInstance();
        // The loop ends only when the manager no longer holds the guide activity, so no guide page
        // is left behind after exit.
        while (pages.isExistTargetClass(PasswdFreePayUpgradeGuideActivity.class)) {
            pages.popAndFinishAboveTargetClass(PasswdFreePayUpgradeGuideActivity.class);
        }
        exit(event);
    }
}
