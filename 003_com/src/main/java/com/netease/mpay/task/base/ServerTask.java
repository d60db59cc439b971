/*
 * Runs one JSON POST to an account-server path on a background thread and hands the parsed answer
 * back on the main thread. Subclasses supply the path and add their params to a body that already
 * holds game_id and channel. execute builds the URL from the game's saved server config, posts,
 * and calls onResponse with code, msg and a non-null data object. Any thrown failure, from
 * connecting to parsing the reply, becomes CODE_NETWORK with the localized network-error text. A
 * subclass may override execute to do local work first and call super.execute only when a server
 * call is needed.
 */
package com.netease.mpay.task.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger;
import com.netease.mpay.R;
import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.server.config.ServerSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One POST to the account server: a JSON body of the game, its channel and the task's params,
 * answered with {code, msg, data}. The answer comes on the main thread; a server not reached is
 * code -1.
 */
public abstract class ServerTask {
    /**
     * Codes to compare with onResponse's code. execute reports CODE_NETWORK itself when the post
     * throws or the answer carries no code.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_NETWORK = -1;
    public static final int CODE_MIGRATE = 2001;
    public static final int CODE_NEED_AGREEMENT = 2002;
    public static final int CODE_NEED_MOBILE = 2003;
    public static final int CODE_SERVICE_RULE = 2004;
    public static final int CODE_VERIFY_REQUIRED = 2005;
    public static final int CODE_RELATED = 2006;
    public static final int CODE_BIND_REQUIRED = 2007;
    /**
     * A shared handler on the main looper, so every onResponse runs on the UI thread whichever
     * thread called execute.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Activity activity;
    protected final String gameId;
    protected final String channel;

    protected ServerTask(Activity activity, String gameId, String channel) {
        this.activity = activity;
        this.gameId = gameId;
        this.channel = channel;
    }

    protected abstract String path();

    protected abstract void params(JSONObject params) throws JSONException;

    /** On the main thread: the server's code (0 success), its message and its data (never null). */
    protected abstract void onResponse(int code, String msg, JSONObject data);

    public void execute() {
        // Read on the caller's thread at each call, so a change to the stored server config takes
        // effect on the next execute.
        final String url = ServerSettings.parse(new LoginDataStore(activity, gameId).settings().getConfig().serverConfig).url(path());
        final JSONObject body = new JSONObject();
        try {
            body.put("game_id", gameId);
            body.put("channel", channel);
            params(body);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Fetched before the thread starts, so the background code makes no further call on the
        // activity.
        final String networkError = activity.getString(R.string.netease_mpay__network_error);
        // The thread is named after the path: path "/mpay/api/logout" gives the thread name
        // "mpay/mpay/api/logout".
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = post(url, body);
                } catch (Exception e) {
                    Logger.logException(e);
                    answer = new JSONObject();
                    try {
                        answer.put("code", CODE_NETWORK).put("msg", networkError);
                    } catch (JSONException ignored) {
                        // not reached: keys and values are plain
                    }
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final JSONObject result = answer;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or non-object data becomes an empty object and a missing msg
                        // becomes an empty string, so onResponse needs no null checks for them.
                        JSONObject data = result.optJSONObject("data");
                        onResponse(result.optInt("code", CODE_NETWORK), result.optString("msg"), data == null ? new JSONObject() : data);
                    }
                });
            }
        }, "mpay" + path()).start();
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and ten to read; a timeout throws and ends as CODE_NETWORK.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A status of 400 or above reads the error stream, so a JSON error body from the
            // server still reaches onResponse with its own code and msg rather than becoming a
            // network failure.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            // A reply that is not a JSON object throws here and is reported as CODE_NETWORK.
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            // disconnect runs even when writing or reading fails.
            connection.disconnect();
        }
    }
}
