// Stand-in for the video app's open SDK: a response the partner app returns in the extras of the Intent that
// starts this app's callerLocalEntry activity. toBundle is the partner's side of the format, fromBundle ours.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_ERROR_CODE = "open_sdk.error_code";
    public static final String KEY_ERROR_MSG = "open_sdk.error_msg";

    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
        bundle.putBundle(BaseReq.KEY_EXTRAS, extras);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
        extras = bundle.getBundle(BaseReq.KEY_EXTRAS);
    }
}
