package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.ExitUtil;

import org.json.JSONObject;

/** Ends the whole SDK business with a failure. */
public class SdkExitKeeper {

    public static void callExitFailed(String code, String msg) {
        callExitFailed(code, msg, null);
    }

    public static void callExitFailed(String code, String msg, JSONObject extra) {
        ExitUtil.exit(code, msg, extra);
    }
}
