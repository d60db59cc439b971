/*
 * Runs HTTPQueue end to end against LocalServer, which receives the queue's requests. send queues
 * one synchronous POST and waits for its callback. The tests check what reaches the server, and
 * what the callback gets on success and on repeated failure.
 */
package com.netease.ntunisdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPQueueTest {

    /**
     * Queues one synchronous POST with a JSON body and transParam "tp", then waits up to 10
     * seconds for the callback's first answer. Returns that answer as {result, transParam, the
     * callback's throwable}, or null if none came in time.
     */
    private static Object[] send(String url, int retries) throws Exception {
        final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.leftRetry = retries;
        item.setBody("{\"a\":1}");
        item.transParam = "tp";
        item.callback = new HTTPCallbackExt() {
            @Override
            public boolean processResult(String result, String transParam) {
                results.add(new Object[]{result, transParam, throwable});
                return false;
            }
        };
        HTTPQueue.getInstance("test").addItem(item);
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void requestGoesToTheServerOfTheSetting() throws Exception {
        LocalServer.start();
        LocalServer.handle("/echo", (method, query, body) -> method + " " + query + " " + body);
        Object[] result = send("https://api.example/echo?x=2", 0);
        assertEquals("POST x=2 {\"a\":1}", result[0]);
        assertEquals("tp", result[1]);
        assertNull(result[2]);
    }

    @Test
    public void failedRequestIsTriedAgainThenAnsweredEmptyWithItsCause() throws Exception {
        LocalServer.start();
        final int[] calls = {0};
        LocalServer.handle("/flaky", (method, query, body) -> {
            // The first two calls fail and the third succeeds: with one retry, the first send uses
            // calls 1 and 2 (both failing), so the next send gets call 3 and its "ok".
            if (++calls[0] < 3) {
                throw new IllegalStateException("down");
            }
            return "ok";
        });
        Object[] failed = send("https://api.example/flaky", 1);
        assertEquals("", failed[0]);
        assertNotNull(failed[2]);
        assertEquals(2, calls[0]);
        assertEquals("ok", send("https://api.example/flaky", 1)[0]);
    }
}
