/*
 * Hands runnables to one shared pool of background threads, reached through the single static
 * instance.
 */
package com.netease.epay.sdk.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread. */
public class BackgroundDispatcher {
    private static final BackgroundDispatcher INSTANCE = new BackgroundDispatcher();
    /**
     * A cached pool reuses idle threads and makes new ones on demand; daemon threads don't keep
     * the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "epaysdk-bg");
        t.setDaemon(true);
        return t;
    });

    public static BackgroundDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
