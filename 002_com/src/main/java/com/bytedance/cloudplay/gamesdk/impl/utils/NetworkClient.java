/*
 * One shared client sends JSON POSTs and query-string GETs. Every request is built by newRequest,
 * which copies the current sandbox and PPE headers, so a switch affects only requests built after
 * it. Async calls hand the OkHttp reply to NetworkClientPostCallback or NetworkClientGetCallback,
 * which wrap it in an HttpResponse for CallBack.onResult(HttpResponse). The default of that method
 * splits the result into onResult(int, String) or onFailure. post is the blocking variant and
 * returns the raw body text.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.net.Uri;

import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import osdk.okhttp3.MediaType;
import osdk.okhttp3.OkHttpClient;
import osdk.okhttp3.Request;
import osdk.okhttp3.RequestBody;
import osdk.okhttp3.Response;
import osdk.okhttp3.ResponseBody;

/**
 * HTTP client of the SDK for the open platform's API. Replies are JSON bodies {code, message, data}.
 * The sandbox and PPE switches add their headers to every request.
 */
public class NetworkClient {
    private static final String TAG = "NetworkClient";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Declared volatile so that the double-checked lock in inst() publishes a fully built instance
     * to other threads.
     */
    private static volatile NetworkClient sInstance;

    /**
     * Connect, read and write each give up after 10 seconds, and a timeout reaches the callback as
     * an IOException failure.
     */
    private final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Extra headers shared by all requests. This object's monitor guards them, and both the
     * setters and newRequest hold it.
     */
    private final Map<String, String> headers = new HashMap<>();

    public static NetworkClient inst() {
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                if (sInstance == null) {
                    sInstance = new NetworkClient();
                }
            }
        }
        return sInstance;
    }

    public synchronized void setSandBox(boolean sandBox) {
        if (sandBox) {
            headers.put("x-sandbox", "1");
        } else {
            headers.remove("x-sandbox");
        }
    }

    /**
     * Both PPE headers are always set and cleared together.
     */
    public synchronized void setPpe(boolean ppe, String env) {
        if (ppe) {
            headers.put("x-tt-env", env);
            headers.put("x-use-ppe", "1");
        } else {
            headers.remove("x-tt-env");
            headers.remove("x-use-ppe");
        }
    }

    private synchronized Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * POSTs the parameters as a JSON object; the callback gets the reply on a network thread.
     */
    public void postJsonAsync(String url, Map<String, Object> params, CallBack<?> callBack) {
        // The request is built on the caller's thread, and only the call itself is enqueued.
        Request request = newRequest(url).post(RequestBody.create(JSON, new JSONObject(params).toString())).build();
        client.newCall(request).enqueue(new NetworkClientPostCallback(this, callBack));
    }

    /**
     * GETs the url with the parameters as its query; the callback gets the reply on a network thread.
     */
    public void getAsync(String url, Map<String, Object> params, CallBack<?> callBack) {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        Request request = newRequest(uri.build().toString()).get().build();
        client.newCall(request).enqueue(new NetworkClientGetCallback(this, callBack));
    }

    /**
     * POSTs a JSON text and waits for the reply: its body, or null when the request failed.
     */
    public String post(String url, String body) {
        // Runs on the calling thread and blocks it for up to the timeouts. try-with-resources
        // closes the response on every path.
        try (Response response = client.newCall(newRequest(url).post(RequestBody.create(JSON, body)).build()).execute()) {
            ResponseBody responseBody = response.body();
            // Any status outside 2xx gives the same null as an IOException, so the caller can't
            // tell a server error from a network error.
            if (!response.isSuccessful() || responseBody == null) {
                LogUtils.w(TAG, "post " + url + ": " + response.code());
                return null;
            }
            return responseBody.string();
        } catch (IOException e) {
            LogUtils.e(TAG, "post " + url, e);
            return null;
        }
    }

    /**
     * Reply of a request. A typed callback reads the parsed body (getType tells its type); an untyped
     * one gets the code and the body as JSON text through onResult(int, String), or onFailure.
     */
    public interface CallBack<T> {
        default void onResult(int code, String response) {
        }

        default void onFailure(int code, Exception exception) {
        }

        default void onResult(HttpResponse<T> response) {
            if (response.isSuccess()) {
                // The parsed body is turned back into JSON text. When parsing failed or no body
                // was read, body is null and onResult still gets the code with an empty string.
                onResult(response.getCode(), response.body == null ? "" : GsonUtil.toJson(response.body));
            } else {
                // For an HTTP error the exception is null and the code is the status. For a
                // network error the code is -1.
                onFailure(response.getCode(), response.getException());
            }
        }

        /**
         * Body<JsonElement> lets any data shape parse. A typed callback overrides this to get its
         * own data type.
         */
        default Type getType() {
            return new TypeToken<Body<JsonElement>>() {
            }.getType();
        }
    }

    public static class HttpResponse<T> {
        public Response src;
        public Body<T> body;
        private final int code;
        private final String message;
        private final Exception exception;
        private final Map<String, String> headers = new HashMap<>();

        private HttpResponse(int code, String message, Exception exception) {
            this.code = code;
            this.message = message;
            this.exception = exception;
        }

        public static HttpResponse create(int code, String message) {
            return new HttpResponse(code, message, null);
        }

        /**
         * Code -1 marks a failure without a status, and the stored exception keeps isSuccess
         * false.
         */
        public static HttpResponse createWithException(Exception exception) {
            return new HttpResponse(-1, exception.getMessage(), exception);
        }

        /**
         * Example: status 204 with no exception is a success, while 304 or -1 is not.
         */
        public boolean isSuccess() {
            return exception == null && code >= 200 && code < 300;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Body<T> getBody() {
            return body;
        }

        public Exception getException() {
            return exception;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        public String getHeader(String name) {
            return headers.get(name);
        }
    }

    /**
     * Gson fills this from the reply's code, message and data. Its code is the platform's own and
     * is separate from the HTTP status.
     */
    public static class Body<T> {
        private int code;
        private String message;
        private T data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public T getData() {
            return data;
        }
    }
}
