package com.netease.ntunisdk.unifix.thread;

/**
 * Work for ThreadManager: doInBackground runs on its worker, then onSuccess with the result, or
 * onError with what it threw.
 */
public interface BackgroundTask {
    Object doInBackground();

    void onSuccess(Object result);

    void onError(Exception e);
}
