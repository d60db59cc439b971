package com.netease.mpay.auth;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a partner app's answer to the mpay flow that asked for it: the login or pay flow that
 * opens a partner app waits here under the partner's name, and the partner's handler activity
 * delivers the Intent that the partner app started it with.
 */
public final class PartnerResponse {
    private static final String TAG = "mpay PartnerResponse";
    public static final String DOUYIN = "douyin";
    public static final String WEIXIN = "weixin";

    public interface Callback {
        void onResponse(Intent response);
    }

    private static final Map<String, Callback> WAITING = new HashMap<>();

    private PartnerResponse() {
    }

    /** The flow waits for the partner's next answer (one answer a wait). */
    public static void await(String partner, Callback callback) {
        synchronized (WAITING) {
            WAITING.put(partner, callback);
        }
    }

    /** False when no flow waits: the answer is dropped. */
    static boolean deliver(String partner, Intent response) {
        Callback callback;
        synchronized (WAITING) {
            callback = WAITING.remove(partner);
        }
        if (callback == null) {
            Log.w(TAG, "no flow waits for the answer of " + partner);
            return false;
        }
        callback.onResponse(response);
        return true;
    }
}
