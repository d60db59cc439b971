package com.netease.epay.sdk.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;

import org.json.JSONObject;

/**
 * The "register" business: starts the SDK session of the customer data bus. It opens the
 * transparent RegisterActivity (params "isMustCookie", default false: the session must come with
 * the epay cookie; "isNeedLoading", default true), and ends with its result.
 */
public class DeviceRegisterController extends BaseController {
    private final boolean isMustCookie;
    private final boolean isNeedLoading;

    public DeviceRegisterController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        isMustCookie = params.optBoolean("isMustCookie", false);
        isNeedLoading = params.optBoolean("isNeedLoading", true);
    }

    @Override
    public void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("isMustCookie", isMustCookie);
        intent.putExtra("isNeedLoading", isNeedLoading);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The register result ("000000", a server failure, or the user's abort) closes the page and ends the business. */
    @Override
    public void deal(BaseEvent event) {
        LogicUtil.finishActivity(event.activity);
        exit(event);
    }
}
