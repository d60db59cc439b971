package com.netease.ntunisdk.base;

/**
 * The game's listener for the end of a login (0 = success), after every login plug-in has run.
 */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
