/*
 * Holds the outcome of an SDK call as a public code and message, with shared constants for known
 * outcomes, factory methods, a copy method and a JSON form. Only code 0 counts as success. Other
 * codes are set out by their messages: general codes from 100001, auth from 110001, pay from
 * 150001, ads from 160001, multiplayer from 170001 and record from 180001.
 */
package com.bytedance.cloudplay.gamesdk.api.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of an SDK call: a code, 0 for success, and a message. The constants are shared; callers that
 * change a result take a deepCopy first.
 */
public class Result {
    /**
     * These three share small codes: 0 success, -1 fail, -2 cancel.
     */
    public static final Result SUCCESS = new Result(0, "success");
    public static final Result FAIL = new Result(-1, "fail");
    public static final Result CANCEL = new Result(-2, "cancel");

    public static final Result NOT_IN_CLOUD = new Result(100001, "not running in cloud");
    public static final Result NOT_INIT_SDK = new Result(100002, "sdk not init");
    public static final Result NOT_ONLINE = new Result(100003, "host not online");
    public static final Result DATA_PARSE_FAIL = new Result(100004, "config data parse fail");
    public static final Result PARSE_ERROR = new Result(100005, "response parse error");
    public static final Result APP_VERSION_NOT_SUPPORT = new Result(100006, "app version not support");

    public static final Result AUTH_FAIL = new Result(110001, "auth fail");
    public static final Result AUTH_CANCEL = new Result(110002, "auth cancel");

    public static final Result EMPTY_ORDER_INFO = new Result(150001, "empty order info");
    public static final Result PAY_FAIL = new Result(150002, "pay fail");
    public static final Result PAY_CANCEL = new Result(150003, "pay cancel");
    public static final Result PAY_ORDER_ALREADY_PAID = new Result(150004, "order already paid");
    public static final Result PAY_ADDICTION = new Result(150010, "recharge limited by anti-addiction");

    /**
     * Success-worded codes such as 160001 are still not isSuccess, since only code 0 passes.
     */
    public static final Result AD_DISPLAY_SUCCESS = new Result(160001, "ad display success");
    public static final Result AD_DISPLAY_FAIL = new Result(160002, "ad display fail");
    public static final Result AD_ARRIVAL_FREQUENCY = new Result(160003, "ad display limit reached");
    public static final Result AD_WATCH_COMPLETE = new Result(160004, "ad watched completely");
    public static final Result AD_WATCH_INCOMPLETE = new Result(160005, "ad closed before the end");

    public static final Result MULTIPLAYER_ROOM_INFO_NOT_FOUND = new Result(170001, "room info not found");
    public static final Result MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT = new Result(170002, "send custom message time out");

    public static final Result RECORD_HIGHLIGHT_FINISH = new Result(180001, "highlight generated");
    public static final Result RECORD_OVER_LENGTH = new Result(180002, "record over length");
    public static final Result RECORD_EXPIRE = new Result(180003, "record expired");

    /**
     * Public and mutable, so writing to a shared constant would change it for every user of that
     * constant.
     */
    public int code;
    public String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Gives an empty message, not null.
     */
    public static Result create(int code) {
        return new Result(code, "");
    }

    public static Result create(int code, String message) {
        return new Result(code, message);
    }

    public boolean isSuccess() {
        // E.g. CANCEL (-2) and RECORD_HIGHLIGHT_FINISH (180001) both return false.
        return code == 0;
    }

    public Result deepCopy() {
        // Code and message are an int and an immutable String, so the copy shares nothing that can
        // change.
        return new Result(code, message);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // A JSONException is only printed, and the partly filled object is still returned. A null
        // message leaves the key out, since org.json's put removes a key set to null.
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "'}";
    }
}
