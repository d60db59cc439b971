package com.netease.epay.sdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;

import org.json.JSONObject;

/**
 * One business of the SDK, made by ControllerRouter.route from its key: start opens its pages,
 * deal takes the results they hand back, and the exits end it with a ControllerResult for the
 * caller's callback.
 */
public abstract class BaseController {
    protected ControllerCallback callback;
    protected JSONObject params;
    CustomerDataBus bus;
    String key;

    public BaseController(JSONObject params, ControllerCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    public abstract void start(Context context);

    public abstract void deal(BaseEvent event);

    /** The customer data of this business: its own, or the one of the business that routed it. */
    public CustomerDataBus getBus() {
        return bus;
    }

    /** Ends this business with the event's code, message and (JSONObject) data. */
    public void exit(BaseEvent event) {
        JSONObject other = event.obj instanceof JSONObject ? (JSONObject) event.obj : null;
        exitByCallBack(new ControllerResult(event.code, event.msg, other, event.activity));
    }

    /** Ends the whole SDK with the event: every page closes and every business ends. */
    public void exitSDK(BaseEvent event) {
        JSONObject other = event.obj instanceof JSONObject ? (JSONObject) event.obj : null;
        ExitUtil.exit(event.code, event.msg, other);
    }

    /** Ends this business and hands the result to the caller. */
    public void exitByCallBack(ControllerResult result) {
        ControllerRouter.remove(this);
        if (callback != null) {
            callback.dealResult(result);
        }
    }

    /** Runs then at once when the session is open; else the device signs in for the user first ("register"), whose failure ends the business. */
    protected void afterSignIn(Context context, Runnable then) {
        if (!TextUtils.isEmpty(getBus().sessionId)) {
            then.run();
            return;
        }
        ControllerRouter.route("register", context, new JSONObject(), result -> {
            if (result.isSuccess) {
                then.run();
            } else {
                exitByCallBack(result);
            }
        });
    }
}
