/*
 * Asks the server whether the current order may be paid from another account and passes the answer
 * to the subclass's result. A subclass such as the one in EpayPayFragPresenter hands that answer
 * to goSwitchAccount, which either shows the server's message or routes to the "switchAccount"
 * controller. The controller's outcome comes back through switchAccountControllerResult, so the
 * calls run query, then result, then goSwitchAccount.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Paying with another account: whether the order allows it (query_switch_account_permit.htm), then
 * the account switch ("switchAccount"), whose result the subclass takes.
 */
public abstract class QuerySwitchAccountPermit {

    public void query(FragmentActivity activity) {
        // The request body carries only the biz type that JsonBuilder adds.
        HttpClient.startRequest("query_switch_account_permit.htm", new JsonBuilder().addBizType().build(), false, activity,
                new NetCallback<SwitchAccountPermit>() {
                    @Override
                    public void success(FragmentActivity activity, SwitchAccountPermit permit) {
                        // A null body becomes a default permit, so result never receives null;
                        // what switchable and msg hold then is up to SwitchAccountPermit's
                        // defaults.
                        result(permit == null ? new SwitchAccountPermit() : permit);
                    }
                });
    }

    /**
     * Called only from the success callback, so when the request fails it does not run at all.
     */
    protected abstract void result(SwitchAccountPermit permit);

    /**
     * Empty here, so a subclass that doesn't override it ignores the switch outcome;
     * EpayPayFragPresenter overrides it to restart the cashier on success.
     */
    protected void switchAccountControllerResult(ControllerResult result) {
    }

    /** Switches the account when the order allows it; else says why not. */
    protected void goSwitchAccount(SwitchAccountPermit permit, Fragment fragment, Activity activity) {
        // A denied switch shows the server's msg as a toast and never reaches the router.
        if (!permit.switchable) {
            ToastUtil.show(activity, permit.msg);
            return;
        }
        // The controller gets an empty JSON object, and its answer arrives through the method
        // reference, which dispatches to a subclass's override.
        ControllerRouter.route("switchAccount", activity, new org.json.JSONObject(), this::switchAccountControllerResult);
    }
}
