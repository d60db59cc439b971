package com.netease.ntunisdk.base;

/**
 * The game's listener for the JSON replies and events that channels send with extendFuncCall.
 */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
