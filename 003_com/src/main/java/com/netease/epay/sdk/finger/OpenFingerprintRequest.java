package com.netease.epay.sdk.finger;

import android.content.Context;

import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * Opens fingerprint pay: on a device with a sensor the fingerprint page asks for the pay password,
 * then the finger (or, with no finger enrolled, to enrol one in the system's settings).
 */
public class OpenFingerprintRequest {

    public void execute(Context context, boolean isCanSet) {
        int flag = LogicUtil.isShowOpenFinger(isCanSet, context);
        if (flag < 0) {
            FingerEvent.send(new FingerEvent("FC2301", "当前设备不支持指纹支付"));
            return;
        }
        FingerprintActivity.gotoFingerprintActivity(context, flag, FingerController.OPEN, null);
    }
}
