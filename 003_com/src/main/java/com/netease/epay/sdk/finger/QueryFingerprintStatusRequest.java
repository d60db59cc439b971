/*
 * Queries the server and combines its permission with the device's own state into one FingerEvent
 * for the "finger" business. The context given to the constructor serves as the request's activity
 * when it is one, and for the local checks after the reply.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.FingerprintStatus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * The fingerprint-pay status (query_fingerprint.htm): opened when the server allows it and this
 * device keeps the token; shown when opened or the device has a sensor; settable now when a finger
 * is enrolled.
 */
public class QueryFingerprintStatusRequest {
    private final Context context;

    public QueryFingerprintStatusRequest(Context context) {
        this.context = context;
    }

    public void queryStatus() {
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("query_fingerprint.htm", new JsonBuilder().build(), false, activity, new NetCallback<FingerprintStatus>() {
            @Override
            public void success(FragmentActivity act, FingerprintStatus status) {
                // A missing status or permission counts as not allowed, so a partial reply yields
                // isOpened false rather than an exception.
                boolean allowed = status != null && status.fingerprintPermissionDto != null
                        && status.fingerprintPermissionDto.isCanUseFingerprintPay;
                FingerEvent event = new FingerEvent("000000", null);
                // Opened needs both sides; for example, a server that allows it with no token on
                // this device gives isOpened false.
                event.isOpened = allowed && new FingerPrintHelper(context.getApplicationContext()).containsToken();
                event.isCanShow = FingerController.parseFingerStatus(context, event.isOpened, true);
                // Only a positive flag counts as settable here, while OpenFingerprintRequest
                // treats only a negative one as no support.
                event.isCanSet = LogicUtil.isShowOpenFinger(true, context) > 0;
                FingerEvent.send(event);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                FingerEvent.send(new FingerEvent(response.retcode, response.retdesc));
                return true;
            }
        });
    }
}
