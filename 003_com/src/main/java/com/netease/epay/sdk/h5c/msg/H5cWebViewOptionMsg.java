package com.netease.epay.sdk.h5c.msg;

/** A page's message that sets its title bar: shown, back, close and title. */
public class H5cWebViewOptionMsg {
    public boolean visible = true;
    public boolean showBack = true;
    public boolean showClose;
    public String title;
}
