package com.netease.mobile.link;

/** The flow a scene opens; code is sent to the link server as link_type. */
public enum LinkType {
    Verify(1), Update(2), Status(3), ForceUpdate(4), GuideInLogin(11);

    public final int code;

    LinkType(int code) {
        this.code = code;
    }
}
