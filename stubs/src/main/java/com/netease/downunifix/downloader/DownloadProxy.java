// Stand-in for the UniFix downloader SDK: downloads a URL into a file over HTTP on its own
// thread, telling progress and the end, and cancels what is running on "downloadcancel".
package com.netease.downunifix.downloader;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadProxy {
    /** resultCode of onResult: the file is complete. */
    public static final int RESULT_SUCCESS = 0;
    /** resultCode of onResult: bytes have come in (downloadedSize of totalSize). */
    public static final int RESULT_PROGRESS = 1;
    /** resultCode of onResult: failed; errorCode is the HTTP status, or -1 for an I/O error. */
    public static final int RESULT_FAILED = 2;
    /** resultCode of onResult: cancelled. */
    public static final int RESULT_CANCELLED = 3;

    public static Context mContext;
    private static final DownloadProxy INSTANCE = new DownloadProxy();
    private final Set<Thread> running = ConcurrentHashMap.newKeySet();

    public interface DownLoadResult {
        void onResult(int resultCode, int errorCode, long downloadedSize, long totalSize, String msg);
    }

    public static DownloadProxy getInstance() {
        return INSTANCE;
    }

    /**
     * cmd: {"methodId":"download","url":..,"filepath":..} or {"methodId":"downloadcancel"}.
     */
    public void downloadFunc(Context context, JSONObject cmd, final DownLoadResult result) {
        String methodId = cmd.optString("methodId");
        if ("downloadcancel".equals(methodId)) {
            for (Thread t : running) {
                t.interrupt();
            }
            result.onResult(RESULT_SUCCESS, 0, 0, 0, "cancelled " + running.size());
            return;
        }
        final String url = cmd.optString("url");
        final File file = new File(cmd.optString("filepath"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file, result);
                } finally {
                    running.remove(Thread.currentThread());
                }
            }
        }, "DownloadProxy");
        running.add(thread);
        thread.start();
    }

    private static void download(String url, File file, DownLoadResult result) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                result.onResult(RESULT_FAILED, status, 0, 0, "HTTP " + status);
                return;
            }
            long total = conn.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        result.onResult(RESULT_CANCELLED, 0, done, total, "cancelled");
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    result.onResult(RESULT_PROGRESS, 0, done, total, "");
                }
            }
            result.onResult(RESULT_SUCCESS, 0, done, total, file.getAbsolutePath());
        } catch (Exception e) {
            result.onResult(RESULT_FAILED, -1, 0, 0, String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
