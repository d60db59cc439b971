package com.netease.mpay.plugin;

import org.json.JSONObject;

/**
 * The answer of a cloud plug-in's init or command.
 */
public interface CloudCallBack {
    void onSuccess(JSONObject data);

    void onFailed(int code, String msg, JSONObject data);
}
