package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a routed business: success ("000000") or the code and message it ended with. */
public class ControllerResult {
    public boolean isSuccess;
    public String code;
    public String msg;
    public JSONObject otherParams;
    public FragmentActivity activity;

    public ControllerResult(String code, String msg) {
        this(code, msg, null, null);
    }

    public ControllerResult(String code, String msg, JSONObject otherParams, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.otherParams = otherParams;
        this.activity = activity;
        this.isSuccess = ErrorConstant.SUCCESS.equals(code);
    }

    /** The result as one JSON line: isSuccess, code, msg, otherParams. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("isSuccess", isSuccess);
            json.put("code", code == null ? JSONObject.NULL : code);
            json.put("msg", msg == null ? JSONObject.NULL : msg);
            json.put("otherParams", otherParams == null ? JSONObject.NULL : otherParams);
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        return json.toString();
    }
}
