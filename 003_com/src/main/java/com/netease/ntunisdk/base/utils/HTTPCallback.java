package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    /** result: the response body, or "" when the request failed; transParam: the item's. */
    boolean processResult(String result, String transParam);
}
