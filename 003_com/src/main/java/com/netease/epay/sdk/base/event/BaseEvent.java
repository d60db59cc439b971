/*
 * Holds a result as a code and message, with an optional source activity and a payload in obj. It
 * can be built from plain strings, from a server response, or from a predefined custom code.
 * isSuccess compares the code with the success constant.
 */
package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/** A result handed to a controller's deal: code, message, the activity it comes from, and data. */
public class BaseEvent {
    public String code;
    public String msg;
    public FragmentActivity activity;
    public Object obj;

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }

    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        // The response's retcode and retdesc become code and msg, so the response must not be
        // null.
        this(response.retcode, response.retdesc, activity);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode) {
        this(customCode, null);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode, FragmentActivity activity) {
        this(customCode.code, customCode.msg, activity);
    }

    public boolean isSuccess() {
        // Calling equals on the constant makes a null code give false instead of throwing.
        return ErrorConstant.SUCCESS.equals(code);
    }
}
