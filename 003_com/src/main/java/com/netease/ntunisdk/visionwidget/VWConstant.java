package com.netease.ntunisdk.visionwidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constants of the vision widget channel.
 */
public class VWConstant {

    /**
     * The outcome of an extendFunc method, added to its reply as "code" and "msg" beside the
     * reply's errorCode and errorMsg.
     */
    public enum VWExtendCode {
        SUCCESS(0, "success"),
        PARAM_ERROR(1, "param error"),
        NO_EXIST_METHOD(2, "methodId not exist"),
        UNKNOWN_ERROR(3, "unknown error");

        public final int code;
        public final String msg;

        VWExtendCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public static void formatResult(JSONObject result, VWExtendCode extendCode) {
            try {
                result.put("code", extendCode.code);
                result.put("msg", extendCode.msg);
            } catch (JSONException ignored) {
            }
        }
    }
}
