/*
 * Points wait in one list shared across threads under its own lock; append adds one and may start
 * an upload. An upload takes out every kept point, posts them as one JSON array on a background
 * thread, and returns them to the list if the post fails or the server answers with an error.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.DataCollectInit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The data points of the SDK: kept until they are sent to the collection address of the config
 * (DATrackUtil.init). With collection off, or no address, nothing is sent.
 */
public class DataCollect {
    /**
     * Cap on kept points; at 500, each new point first drops the oldest, index 0.
     */
    private static final int MAX_KEPT = 500;
    private static final List<Object> pending = new ArrayList<>();
    private static final OkHttpClient client = new OkHttpClient();

    public static void append(Object dataPoint) {
        if (dataPoint == null) {
            return;
        }
        LogUtil.v("dp " + dataPoint);
        synchronized (pending) {
            if (pending.size() >= MAX_KEPT) {
                pending.remove(0);
            }
            pending.add(dataPoint);
        }
        DataCollectInit init = DATrackUtil.getInit();
        // Without a config the point only waits; an unbatched config sends at once, a batched one
        // when the kept count reaches batchSize.
        if (init != null && (!init.batch || pendingCount() >= init.batchSize)) {
            uploadDiskDps();
        }
    }

    static int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /** Sends the kept points, when collection is on. */
    public static void uploadDiskDps() {
        final DataCollectInit init = DATrackUtil.getInit();
        if (init == null || !init.enable || init.url == null || init.url.isEmpty()) {
            return;
        }
        final JSONArray points = new JSONArray();
        final List<Object> sent = new ArrayList<>();
        // Copy and clear share one lock, so a point appended meanwhile stays for the next upload.
        synchronized (pending) {
            sent.addAll(pending);
            for (Object p : pending) {
                // Map points become JSON objects; any other point goes as its string form.
                points.put(p instanceof Map ? new JSONObject((Map<?, ?>) p) : String.valueOf(p));
            }
            pending.clear();
        }
        if (points.length() == 0) {
            return;
        }
        BackgroundDispatcher.getInstance().execute(() -> {
            Request request = new Request.Builder().url(init.url).header("x-log-key", String.valueOf(init.key))
                    .post(RequestBody.create(MediaType.parse("application/json"), points.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    LogUtil.v("dp sent " + points.length());
                } else {
                    restore(sent);
                }
            } catch (Exception e) {
                LogUtil.d(e, "dp upload");
                restore(sent);
            }
        });
    }

    private static void restore(List<Object> sent) {
        synchronized (pending) {
            // Unsent points go back ahead of newer ones, keeping their order, then the oldest
            // beyond 500 are dropped.
            pending.addAll(0, sent);
            while (pending.size() > MAX_KEPT) {
                pending.remove(0);
            }
        }
    }
}
