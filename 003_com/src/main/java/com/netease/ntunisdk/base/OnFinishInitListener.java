package com.netease.ntunisdk.base;

/**
 * Told when a channel's init has finished: code 0 or 2 is success, any other code a failure.
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
