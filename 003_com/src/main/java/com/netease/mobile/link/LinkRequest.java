/*
 * Sends one POST to the link server and hands the parsed answer back on the main thread. send()
 * starts a worker thread that runs call(), then posts the result to a Handler on the main looper,
 * where the listener's onResult runs. call() adds the session's game and channels to params,
 * writes them as a UTF-8 JSON body, reads the answer and fills an ApiResult. Subclasses can
 * override parse() to turn the answer's data into T.
 */
package com.netease.mobile.link;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One POST to the link server at SdkConfig.server(): a JSON body of the params and the session's
 * game and channels, answered with {code, msg, data, extra}. The listener gets the result on the
 * main thread; a failed call is code -1.
 */
public class LinkRequest<T> {
    /**
     * Path after the server address; it also names the worker thread.
     */
    public final String path;
    /**
     * Request body; call() adds game_id, app_channel and login_channel to this same object before
     * sending it.
     */
    public final JSONObject params;
    public final RequestListener<T> listener;

    public LinkRequest(String path, JSONObject params, RequestListener<T> listener) {
        this.path = path;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Returns at once; the listener runs later on the main thread, whether the call worked or
     * failed.
     */
    public void send() {
        // Bound to the main looper, so the posted result always reaches the UI thread, whichever
        // thread called send().
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult<T> result = call();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }, "mobile-link" + path).start();
    }

    /** The answer's data as this request's type; the plain JSON unless a request reads it. */
    @SuppressWarnings("unchecked")
    protected T parse(JSONObject data) throws JSONException {
        // An unchecked cast: a subclass whose T is not JSONObject must override this method.
        return (T) data;
    }

    private ApiResult<T> call() {
        ApiResult<T> result = new ApiResult<T>();
        HttpURLConnection conn = null;
        try {
            LinkSession session = LinkSession.getInstance();
            params.put("game_id", session.gameId);
            params.put("app_channel", session.appChannel);
            params.put("login_channel", session.loginChannel);
            // The server address and the path are joined as plain strings, so the path must begin
            // with "/".
            conn = (HttpURLConnection) new URL(SdkConfig.server() + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Status 400 and above read the error stream, so an error body in JSON is still parsed
            // for its code and msg.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // An answer without "code" gives -1, which is the same as a failed call.
            result.code = json.optInt("code", -1);
            result.msg = json.optString("msg");
            result.extra = json.optString("extra", null);
            // Only code 0 counts as success; any other code keeps its msg, and data stays unset.
            result.success = result.code == 0;
            JSONObject data = json.optJSONObject("data");
            if (result.success && data != null) {
                result.data = parse(data);
            }
        } catch (Exception e) {
            LogUtil.error(e);
            result.success = false;
            result.code = -1;
            // A null exception message becomes the text "null". Any failure lands here: timeouts,
            // a null error stream, or a body that is not JSON.
            result.msg = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
