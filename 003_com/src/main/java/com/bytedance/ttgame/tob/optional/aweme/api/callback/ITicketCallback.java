/*
 * Delivers a result of type T, or a failure code and message.
 */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

public interface ITicketCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String msg);
}
