package com.netease.mpay.intent;

import android.app.Activity;

/**
 * The user left the page without logging in.
 */
public class CancelEvent extends LoginEvent {

    @Override
    public int resultCode() {
        return Activity.RESULT_CANCELED;
    }

    public void send(Activity activity) {
        activity.setResult(resultCode(), toIntent());
        activity.finish();
    }
}
