/*
 * Reports whether a sent message went through, or why it failed.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface MessageCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
