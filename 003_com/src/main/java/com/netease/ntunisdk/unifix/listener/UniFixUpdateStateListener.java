package com.netease.ntunisdk.unifix.listener;

/**
 * Told each state of an update (Share.ShareCallbackCode); errMsg may be null.
 */
public interface UniFixUpdateStateListener {
    void onUniFixUpdateFinish(int code, String errMsg);
}
