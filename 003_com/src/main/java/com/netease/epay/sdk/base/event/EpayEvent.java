package com.netease.epay.sdk.base.event;

/** The result of a business that has no controller callback, as the host app gets it. */
public class EpayEvent {
    public int biztype;
    public boolean isSucc;
    public String code;
    public String desp;
    public boolean isCanShow;
    public boolean isOpened;
    public boolean isCanSet;

    @Override
    public String toString() {
        return "EpayEvent{biztype=" + biztype + ", isSucc=" + isSucc + ", code=" + code + ", desp=" + desp + "}";
    }
}
