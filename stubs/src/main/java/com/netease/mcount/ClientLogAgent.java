// Stand-in for the mcount client-log SDK: saveClientLog keeps each event as one JSON line (with the
// time it was saved) in the app's files, files/mcount/client_log.jsonl, where the SDK's uploader would
// take it from; no upload is made.
package com.netease.mcount;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ClientLogAgent {
    private static final String TAG = "ClientLogAgent";
    private static final ClientLogAgent INSTANCE = new ClientLogAgent();

    public static ClientLogAgent getInst() {
        return INSTANCE;
    }

    /** The file the events are kept in. */
    public static File logFile(Context ctx) {
        return new File(new File(ctx.getFilesDir(), "mcount"), "client_log.jsonl");
    }

    /** An event given as JSON text (a plain text event is kept under "event"). */
    public void saveClientLog(Context ctx, String event) {
        JSONObject json;
        try {
            json = new JSONObject(event);
        } catch (JSONException notJson) {
            json = new JSONObject();
            try {
                json.put("event", event);
            } catch (JSONException e) {
                return;
            }
        }
        save(ctx, json);
    }

    public void saveClientLog(Context ctx, Map<String, Object> event) {
        save(ctx, new JSONObject(event));
    }

    private synchronized void save(Context ctx, JSONObject json) {
        try {
            json.put("log_time", System.currentTimeMillis());
        } catch (JSONException e) {
            // not reached: the key and value are plain
        }
        Log.i(TAG, json.toString());
        if (ctx == null) {
            return;
        }
        File file = logFile(ctx);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "not saved: " + e);
        }
    }
}
