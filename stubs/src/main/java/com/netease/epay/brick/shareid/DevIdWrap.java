// Stands in for the payment SDK's shared device id library (brick shareid): the device id is a
// random UUID made once and kept in the app's settings; refreshUUID puts the server's matched id in
// its place.
package com.netease.epay.brick.shareid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DevIdWrap {
    private static final String SP = "epay_shareid";
    private static final String KEY = "uuid";
    private static String uuid;

    private DevIdWrap() {
    }

    /** The device id; without a context, the one in memory (made now when there is none). */
    public static synchronized String getUUID(Context context) {
        if (uuid == null && context != null) {
            uuid = prefs(context).getString(KEY, null);
        }
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            if (context != null) {
                prefs(context).edit().putString(KEY, uuid).apply();
            }
        }
        return uuid;
    }

    public static synchronized void refreshUUID(Context context, String newId) {
        uuid = newId;
        if (context != null) {
            prefs(context).edit().putString(KEY, newId).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
    }
}
