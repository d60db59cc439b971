/*
 * Collects runnables in a shared list and runs them in one batch when executeBatch is called.
 * Adding to the list is synchronized.
 */
package com.netease.epay.sdk.base.util;

import java.util.ArrayList;
import java.util.List;

/** Work that waits until the SDK's start-up config is there; executeBatch runs it once. */
public class InitDelayedTaskQueue {
    private static final InitDelayedTaskQueue INSTANCE = new InitDelayedTaskQueue();
    private final List<Runnable> tasks = new ArrayList<>();

    public static InitDelayedTaskQueue get() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
    }

    public void executeBatch() {
        List<Runnable> batch;
        // The list is copied and cleared under the lock, then the tasks run outside it. A task may
        // therefore add new tasks without blocking; those wait for the next executeBatch.
        synchronized (this) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            task.run();
        }
    }
}
