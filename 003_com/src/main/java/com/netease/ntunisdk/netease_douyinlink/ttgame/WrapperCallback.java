/*
 * Binds a Callback to one method id and reports through its onFinish, passing code 0 and "success"
 * on success, or the caller's code and message with a shared empty JSONObject on failure; a null
 * Callback silently drops both.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import org.json.JSONObject;

public class WrapperCallback {
    private String mMethodId;
    private Callback mCallback;

    private static final JSONObject EMPTY_JSON = new JSONObject();

    public WrapperCallback(String methodId, Callback callback) {
        mMethodId = methodId;
        mCallback = callback;
    }

    void onSuccess(JSONObject data) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, data, 0, "success");
        }
    }

    void onFailure(int errCode, String errDesc) {
        if (mCallback != null) {
            mCallback.onFinish(mMethodId, EMPTY_JSON, errCode, errDesc);
        }
    }
}
