package com.netease.ntunisdk.base.utils;

/**
 * An HTTPCallback that is also told why a request failed: throwable is set before processResult.
 */
public abstract class HTTPCallbackExt implements HTTPCallback {
    protected Throwable throwable;
}
