/*
 * Reports an async step's action name, typed result, numeric code and message.
 */
package com.netease.ntunisdk.douyin.ttgame;

public interface Callback<T> {
    void onFinish(String action, T result, int code, String message);
}
