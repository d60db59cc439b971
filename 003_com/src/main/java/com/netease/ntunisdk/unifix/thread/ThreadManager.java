/*
 * Tasks passed to execute run in submission order on one worker thread shared through the single
 * instance, so a long task holds back the ones after it. The callbacks run on that same worker,
 * not on the caller's thread.
 */
package com.netease.ntunisdk.unifix.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs UniFix's background tasks one after the other on one worker thread.
 */
public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(final BackgroundTask task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = task.doInBackground();
                } catch (Exception e) {
                    task.onError(e);
                    return;
                }
                // This call sits outside the try, so an exception thrown by onSuccess is never
                // passed to onError.
                task.onSuccess(result);
            }
        });
    }
}
