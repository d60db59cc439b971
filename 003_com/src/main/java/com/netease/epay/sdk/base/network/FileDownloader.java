/*
 * Downloads a URL's body into a target file on a background executor and reports the outcome once
 * on the main thread. start builds a request with the optional headers, runs it synchronously on
 * the shared OkHttpClient, creates missing parent directories and copies the stream through a
 * buffer of flushSize bytes. Any exception deletes the target and becomes a "ClassName: message"
 * failure text, which is handed to the listener through a Handler on the main looper.
 */
package com.netease.epay.sdk.base.network;

import android.os.Handler;
import android.os.Looper;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file off the main thread, writing in chunks of flushSize bytes; the
 * listener hears the end on the main thread.
 */
public class FileDownloader {
    private static final OkHttpClient client = new OkHttpClient();
    private final int flushSize;

    public interface DownloadListener {
        void onSuccess(File file);

        void onFailed(String message);
    }

    public FileDownloader(int flushSize) {
        // A zero or negative size falls back to 8192, so the buffer is never empty; e.g. new
        // FileDownloader(0) reads in 8192-byte buffers.
        this.flushSize = flushSize > 0 ? flushSize : 8192;
    }

    /** Starts the download; headers (may be null) go with the request. */
    public void start(final String url, final File target, final DownloadListener listener, final Map<String, String> headers) {
        // The Handler is bound to the main looper rather than the caller's, so start may be called
        // from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundDispatcher.getInstance().execute(() -> {
            String error = null;
            try {
                Request.Builder request = new Request.Builder().url(url);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        request.header(h.getKey(), h.getValue());
                    }
                }
                try (Response response = client.newCall(request.build()).execute()) {
                    // A non-2xx status or a missing body becomes an IOException so it takes the
                    // same cleanup path as a network error; e.g. a 404 reports "IOException: HTTP
                    // 404".
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists()) {
                        // The result of mkdirs is not checked; if the directory is still missing,
                        // opening the FileOutputStream throws and lands in the catch.
                        dir.mkdirs();
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[flushSize];
                        // read blocks until at least one byte arrives or returns -1 at the end, so
                        // the loop ends only at end of stream; the last chunk may be shorter than
                        // flushSize.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            } catch (Exception e) {
                error = e.getClass().getSimpleName() + ": " + e.getMessage();
                // Removes the partly written file, so a failure does not leave a truncated target
                // behind.
                target.delete();
            }
            // error is reassigned above, so it is copied into a final variable the lambda can
            // capture.
            final String failure = error;
            main.post(() -> {
                // A null listener still lets the download run; only the report is skipped.
                if (listener == null) {
                    return;
                }
                if (failure == null) {
                    listener.onSuccess(target);
                } else {
                    listener.onFailed(failure);
                }
            });
        });
    }
}
