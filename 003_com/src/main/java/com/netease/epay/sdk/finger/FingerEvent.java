package com.netease.epay.sdk.finger;

import com.netease.epay.sdk.base.event.BaseEvent;

/** The outcome of a fingerprint operation, with the status a query found. */
public class FingerEvent extends BaseEvent {
    public boolean isSuccess;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    public FingerEvent(String code, String msg) {
        super(code, msg);
        isSuccess = "000000".equals(code);
    }

    /** Hands the event to the running "finger" business. */
    static void send(FingerEvent event) {
        FingerController controller = com.netease.epay.sdk.controller.ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
