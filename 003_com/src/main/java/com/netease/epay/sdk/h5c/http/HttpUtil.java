package com.netease.epay.sdk.h5c.http;

/** The user agent of the H5C pages, kept for the requests that the SDK makes for them. */
public class HttpUtil {
    private static volatile String h5cUserAgent;

    public static void setH5cUserAgent(String userAgent) {
        h5cUserAgent = userAgent;
    }
}
