/*
 * Sends JSON POST requests for the SDK and delivers a parsed response envelope to a NetCallback on
 * the main thread. Every public startRequest overload funnels into send, wrapping fixed parameters
 * in a lambda so all share the IParamsCallback path. send tags the callback with a fresh request
 * id, optionally shows a ProgressDialog, runs post with retries on BackgroundDispatcher and maps
 * errors to failure envelopes. Back on the main thread it dismisses the dialog and dispatches
 * unless the dialog was already closed. The OkHttpClient and main Handler are static and shared by
 * all calls.
 */
package com.netease.epay.sdk.base.network;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the epay server: posts a request's JSON parameters to a relative name ("pay.htm")
 * under SdkConfig.getBaseUrl() (or to another of the SDK's servers by its full address), off the
 * main thread, and hands the answer to the callback on the main thread. A loading dialog shows on
 * the activity meanwhile unless the caller turns it off; a cancelable one may be dismissed with
 * back, and the answer is then dropped.
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * These limits apply to each call in post, so a request with retries can wait several times as
     * long before failing.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void startRequest(String url, JSONObject params, boolean cancelable, FragmentActivity activity,
                                        NetCallback<T> callback) {
        // The plain overload shows the loading dialog and makes a single attempt.
        startRequest(url, params, cancelable, activity, callback, true);
    }

    public static <T> void startRequest(String url, final JSONObject params, boolean cancelable, FragmentActivity activity,
                                        NetCallback<T> callback, boolean showLoading) {
        // A retryTimes of 0 means one attempt with no retry.
        send(url, () -> params, cancelable, activity, callback, showLoading, 0);
    }

    /** No loading; the request is tried again retryTimes times on a network error. */
    public static <T> void startRequest(String url, final JSONObject params, boolean cancelable, FragmentActivity activity,
                                        NetCallback<T> callback, int retryTimes) {
        send(url, () -> params, cancelable, activity, callback, false, retryTimes);
    }

    /** The parameters are built when the request goes out; it is tried again retryTimes times on a network error. */
    public static <T> void startRequest(String url, IParamsCallback params, boolean cancelable, FragmentActivity activity,
                                        NetCallback<T> callback, int retryTimes) {
        send(url, params, cancelable, activity, callback, false, retryTimes);
    }

    private static <T> void send(final String url, final IParamsCallback params, boolean cancelable,
                                 final FragmentActivity activity, final NetCallback<T> callback, boolean showLoading,
                                 final int retryTimes) {
        // The same id goes to the callback and to the X-Client-Request-Id header, and is reused on
        // every retry of this request.
        final String requestId = UUID.randomUUID().toString();
        if (callback != null) {
            callback.clientRequestId = requestId;
        }
        // The dialog is created on the caller's thread, so a call with showLoading is expected on
        // the main thread; a finishing or null activity gets no dialog.
        final ProgressDialog loading = showLoading && activity != null && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "加载中...", true, cancelable) : null;
        BackgroundDispatcher.getInstance().execute(() -> {
            String body = null;
            NewBaseResponse envelope;
            try {
                // Parameters are built here on the background thread; a RuntimeException from the
                // builder ends as a server-response failure.
                JSONObject json = params.getJsonObject();
                // A full address (containing "://") goes through SdkConfig.resolve; a relative
                // name such as "pay.htm" is appended to the base URL.
                String address = url.contains("://") ? SdkConfig.resolve(url) : SdkConfig.getBaseUrl() + url;
                body = post(address, json == null ? "{}" : json.toString(), requestId, retryTimes);
                envelope = SdkGson.getGson().fromJson(body, NewBaseResponse.class);
                // An empty body parses to null and a body without retcode counts as malformed;
                // e.g. "" ends as FAIL_SERVER_RESPONSE_ERROR.
                if (envelope == null || envelope.retcode == null) {
                    envelope = failure(ErrorConstant.CUSTOM_CODE.FAIL_SERVER_RESPONSE_ERROR);
                }
            } catch (IOException e) {
                LogUtil.d(e, url);
                envelope = failure(ErrorConstant.CUSTOM_CODE.FAIL_NET_ERROR);
            } catch (RuntimeException e) {
                LogUtil.d(e, url);
                envelope = failure(ErrorConstant.CUSTOM_CODE.FAIL_SERVER_RESPONSE_ERROR);
            }
            final NewBaseResponse result = envelope;
            // text stays null when no body arrived, but holds the raw body when it arrived and
            // failed to parse.
            final String text = body;
            mainHandler.post(() -> {
                // A dialog that is no longer showing was closed before the answer came, such as
                // with back, and the answer is dropped; without a dialog cancelled is false and
                // the callback runs.
                boolean cancelled = loading != null && !loading.isShowing();
                if (loading != null && loading.isShowing()) {
                    try {
                        loading.dismiss();
                    } catch (RuntimeException ignored) {
                        // the window went with its activity
                    }
                }
                if (callback != null && !cancelled) {
                    callback.dispatch(activity, result, text);
                }
            });
        });
    }

    private static NewBaseResponse failure(ErrorConstant.CUSTOM_CODE code) {
        return new NewBaseResponse(code.code, code.msg);
    }

    /**
     * attempt 0 is the first try and the error is rethrown once attempt reaches retryTimes, so
     * retryTimes 2 allows up to three tries and a negative value acts like 0.
     */
    private static String post(String url, String json, String requestId, int retryTimes) throws IOException {
        LogUtil.i("request " + url);
        Request request = new Request.Builder().url(url).header("X-Client-Request-Id", requestId)
                .post(RequestBody.create(JSON, json)).build();
        for (int attempt = 0; ; attempt++) {
            try (Response response = client.newCall(request).execute()) {
                // Throwing inside the try makes a non-2xx status retried like a connection
                // failure.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // A missing body yields "", which send then treats as a malformed response.
                return response.body() == null ? "" : response.body().string();
            } catch (IOException e) {
                if (attempt >= retryTimes) {
                    throw e;
                }
            }
        }
    }
}
