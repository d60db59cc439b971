/*
 * Result contract for server API tasks: onSuccess receives the parsed data, onFailure a numeric
 * code and a message.
 */
package com.netease.ntunisdk.netease_douyinlink.task;

public interface ServerApiCallback<Data> {
    int CODE_SUCCESS = 0;
    int CODE_NOT_SUPPORT = -1;
    int CODE_NO_CURRENT_LOGIN = -2;
    int CODE_BACK_CLICKED = -3;
    int CODE_CLOSE_CLICKED = -4;
    int CODE_UNKNOWN_ERROR = -5;

    void onSuccess(Data data);

    void onFailure(int code, String msg);
}
