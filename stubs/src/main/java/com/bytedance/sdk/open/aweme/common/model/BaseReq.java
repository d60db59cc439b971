// Stand-in for the video app's open SDK: a request the partner app is started with. The request is written
// into the Intent's extras; callerLocalEntry names the activity of this app that the partner returns its
// response to.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "open_sdk.type";
    public static final String KEY_EXTRAS = "open_sdk.extras";
    public static final String KEY_CALLER_LOCAL_ENTRY = "open_sdk.caller_local_entry";

    public Bundle extras;
    public String callerLocalEntry;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putBundle(KEY_EXTRAS, extras);
        bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry);
    }
}
