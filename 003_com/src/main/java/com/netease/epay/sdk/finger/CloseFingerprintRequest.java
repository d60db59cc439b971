/*
 * Sends an empty-body close request and reports the outcome to the running "finger" business
 * through FingerEvent.send; on success the saved token is cleared before the event goes out.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.model.JsonBuilder;

/** Closes fingerprint pay (close_fingerprint.htm); the device forgets its fingerprint-pay token. */
public class CloseFingerprintRequest {

    public void execute(final Context context) {
        // The activity is passed only when the context is one; any other context gives
        // startRequest a null activity.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("close_fingerprint.htm", new JsonBuilder().build(), false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity act, Object response) {
                new FingerPrintHelper(context.getApplicationContext()).saveToken(null);
                FingerEvent.send(new FingerEvent("000000", "指纹支付已关闭"));
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // The server's code and description become the event, and its isSuccess is false
                // unless that code is 000000; returning true tells the client the failure was
                // handled here.
                FingerEvent.send(new FingerEvent(response.retcode, response.retdesc));
                return true;
            }
        });
    }
}
