package com.netease.epay.sdk.base.util;

/** A page that sends the user elsewhere for some server codes. */
public interface RedirectHandler {
    boolean isRedirectOccur(String code);

    void handleRedirect(String code, String message);

    void gotoH5(String redirectUrl);
}
