/*
 * Receives, as a Result, the outcome of the SDK's init calls.
 */
package com.bytedance.cloudplay.gamesdk.api.base;

public interface InitCallBack {
    void onResult(Result result);
}
