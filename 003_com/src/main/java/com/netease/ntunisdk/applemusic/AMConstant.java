package com.netease.ntunisdk.applemusic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply codes of the applemusic channel: each reply carries the code as respCode and its
 * description as respMsg.
 */
public class AMConstant {

    public enum AMExtendCode {
        SUCCESS(0, "success"),
        NO_EXIST_METHOD(1, "methodId not exist"),
        PARAM_ERROR(2, "param error"),
        UNKNOWN_ERROR(10000, "unknown error");

        private final int code;
        private final String describe;

        AMExtendCode(int code, String describe) {
            this.code = code;
            this.describe = describe;
        }

        public String getDescribe() {
            return describe;
        }

        /** Puts respCode and respMsg of code into the reply. */
        public static void formatResult(JSONObject json, AMExtendCode code) {
            try {
                json.put("respCode", code.code);
                json.put("respMsg", code.describe);
            } catch (JSONException ignored) {
            }
        }
    }
}
