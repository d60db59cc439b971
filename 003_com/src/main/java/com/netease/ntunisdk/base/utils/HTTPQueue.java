/*
 * Sends HTTP requests described by QueueItem objects through named queues. getInstance maps a name
 * to one queue, and addItem hands each item to that queue's single worker or to the shared pool.
 * process runs the retry loop and then the callback, and request does one HttpURLConnection
 * exchange. Queues are never removed, so each lives for the rest of the process.
 */
package com.netease.ntunisdk.base.utils;

import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named queues of HTTP requests. Each queue runs its sync items (bSync) one after the other on its
 * own thread, the others at once on a shared pool; a failed request is tried again while leftRetry
 * lasts. The callback gets the body exactly once, or "" after the last failure (an HTTPCallbackExt
 * is given the cause first).
 * When the server setting is set (NetworkSettingsConfig.SERVER_PROPERTY; the local stand-in server
 * sets it), every request goes to that server, keeping its path and query.
 */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * Filled lazily by getInstance. It is a plain HashMap, so every access goes through that
     * synchronized method.
     */
    private static final Map<String, HTTPQueue> queues = new HashMap<>();
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * One per queue, so sync items of the same queue never overlap and run in the order addItem
     * received them. Different queues still run side by side.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public int connectionTimeout = 10000;
        public int soTimeout = 10000;
        public String transParam;
        public HTTPCallback callback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        @SuppressWarnings("unchecked")
        public void setHeaders(Map headers) {
            // A null map becomes an empty one, so request can loop over the headers without a null
            // check. The raw Map is not checked, so its entries must be String to String.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            queues.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        (item.bSync ? worker : pool).execute(new Runnable() {
            @Override
            public void run() {
                process(item);
            }
        });
    }

    private static void process(QueueItem item) {
        String result = null;
        Throwable error = null;
        // The number of attempts is leftRetry plus one, with negative values counted as zero. For
        // example, leftRetry 2 gives up to three requests and -1 gives one. The loop stops at the
        // first non-null body.
        for (int tries = Math.max(0, item.leftRetry) + 1; result == null && tries > 0; tries--) {
            try {
                result = request(item);
                // Clears the cause of an earlier failed attempt, so an HTTPCallbackExt sees null
                // after a success.
                error = null;
            } catch (Exception e) {
                UniSdkUtils.w(TAG, item.url + ": " + e);
                error = e;
            }
        }
        if (item.callback == null) {
            return;
        }
        if (item.callback instanceof HTTPCallbackExt) {
            ((HTTPCallbackExt) item.callback).throwable = error;
        }
        // Runs on the worker or pool thread, not the main thread. The boolean the callback returns
        // is not used here.
        item.callback.processResult(result == null ? "" : result, item.transParam);
    }

    private static String request(QueueItem item) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkSettingsConfig.resolve(item.url)).openConnection();
        try {
            conn.setRequestMethod(item.method);
            conn.setConnectTimeout(item.connectionTimeout);
            conn.setReadTimeout(item.soTimeout);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body is written only for POST; for any other method, setBody has no effect on the
            // request.
            if ("POST".equalsIgnoreCase(item.method) && item.body != null) {
                conn.setDoOutput(true);
                // Defaults the type to JSON only when the caller set no header under this exact
                // key.
                if (!item.headers.containsKey("Content-Type")) {
                    conn.setRequestProperty("Content-Type", "application/json");
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200–299 counts as a failure and feeds the retry loop. For
            // example, 404 gives 404/100 = 4, so the request throws.
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // The body is decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure alike, so each attempt releases its connection.
            conn.disconnect();
        }
    }
}
