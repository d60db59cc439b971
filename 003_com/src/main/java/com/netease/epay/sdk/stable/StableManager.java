/*
 * Keeps a running count of SDK entries in shared preferences, stored as a string and raised by one
 * on each enter call.
 */
package com.netease.epay.sdk.stable;

import android.app.Activity;

import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

/** Counts the SDK's starts, so that a start that keeps failing can be told apart. */
public class StableManager {
    static final String KEY_ENTER_COUNT = "epaysdk_stable_enter_count";
    private static final StableManager INSTANCE = new StableManager();

    public static StableManager getInstance() {
        return INSTANCE;
    }

    public void enter(Activity activity) {
        String count = SharedPreferencesUtil.readString(activity, KEY_ENTER_COUNT, "0");
        int n;
        try {
            n = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            n = 0;
        }
        SharedPreferencesUtil.writeString(activity, KEY_ENTER_COUNT, String.valueOf(n + 1));
    }
}
