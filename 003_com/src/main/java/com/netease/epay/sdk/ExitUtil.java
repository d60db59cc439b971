package com.netease.epay.sdk;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/** Leaving the SDK: every SDK page closes and every running business ends. */
public class ExitUtil {

    /** Ends the SDK with a failure. */
    public static void failCallback(String code, String msg) {
        exit(code, msg, null);
    }

    /**
     * Ends the SDK: the business the caller started first gets the result through its callback;
     * when it has none, the host gets it as an EpayEvent.
     */
    public static void exit(String code, String msg, JSONObject extra) {
        ControllerCallback callback = ControllerRouter.clear();
        FrameworkActivityManager.getInstance().finishAll();
        if (callback != null) {
            callback.dealResult(new ControllerResult(code, msg, extra, null));
        } else {
            EpayEvent event = new EpayEvent();
            event.isSucc = ErrorConstant.SUCCESS.equals(code);
            event.code = code;
            event.desp = msg;
            report(event);
        }
    }

    /** Ends the SDK with a result for the host app. */
    public static void clearAll(EpayEvent event) {
        ControllerRouter.clear();
        FrameworkActivityManager.getInstance().finishAll();
        report(event);
    }

    private static void report(EpayEvent event) {
        LogUtil.i("sdk exit " + event);
    }
}
