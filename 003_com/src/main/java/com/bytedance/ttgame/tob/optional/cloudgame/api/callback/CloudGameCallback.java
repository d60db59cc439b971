/*
 * Typed success result, or a failure code and message, as used by cloudAuthorize.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface CloudGameCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
