/*
 * Each download builds a DownloadProxy command from a URL and a file path read from ShareFunc,
 * then hands over a check Runnable to run when the download ends. Progress results become a share
 * of the screen's ProgressHelper scale on the UI thread. Any other result except a cancel records
 * its code and runs the check, which passes the path and expected md5 to the shared
 * UniFixHandlerThread. The activity must be a UniFixPatchActivity, because its progress handler
 * and progress view are read through casts.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix.UniFixHandlerThread;
import com.netease.ntunisdk.unifix.UniFixPatchActivity;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix_hotfix_library.util.ExtraParams;

import org.json.JSONObject;

import java.io.File;

/**
 * The patch screen's downloads of the diff (diff_download_address into the UniFix directory as
 * diff_name) and of the full APK (apk_download_address into the new APK folder as new_apk_name),
 * with progress on the screen; then the worker checks the file's md5 (3000/3002, 5000/5002). A
 * failed download is noted in diff_download_code and fails that check.
 */
public class ApkDownloadManager {
    private static final String TAG = "ApkDownloadManager";
    private final Activity activity;

    public ApkDownloadManager(Activity activity) {
        this.activity = activity;
    }

    public void downloadDiff(UniFixUpdateStateListener listener) {
        final String path = UniFixUtils.getDir(activity) + File.separator + ShareFunc.getPropStr("diff_name", "");
        download(ShareFunc.getPropStr("diff_download_address", ""), path, new Runnable() {
            @Override
            public void run() {
                worker().matchDiff(ShareFunc.getPropStr("diff_md5", ""), path);
            }
        });
    }

    public void downloadFullApk(UniFixUpdateStateListener listener) {
        // Marks that a full APK download was started, before the request is sent.
        ShareFunc.setPropInt("download_full_apk_flag", 1);
        final String path = UniFixUtils.getNewApkDir(activity) + File.separator + ShareFunc.getPropStr("new_apk_name", "");
        download(ShareFunc.getPropStr("apk_download_address", ""), path, new Runnable() {
            @Override
            public void run() {
                worker().matchApk(ShareFunc.getPropStr("new_apk_md5", ""), path);
            }
        });
    }

    /** The worker, answering this screen's handler. */
    private UniFixHandlerThread worker() {
        // The shared worker is created on first use, and later calls reuse the one held in
        // UniFixBase. The UI handler is set again on each call so that the worker's messages reach
        // this screen's progress handler.
        if (UniFixBase.mUniFixHandlerThread == null) {
            UniFixBase.mUniFixHandlerThread = UniFixHandlerThread.create();
        }
        UniFixHandlerThread.setUiHandler(((UniFixPatchActivity) activity).progressHandler);
        UniFixBase.mUniFixHandlerThread.start();
        UniFixBase.mUniFixHandlerThread.prepare();
        return UniFixBase.mUniFixHandlerThread;
    }

    private void download(String url, String path, final Runnable check) {
        UniFixLog.info(TAG, "download " + url + " -> " + path);
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("methodId", "download");
            cmd.put("url", url);
            cmd.put("filepath", path);
            if (ExtraParams.params != null) {
                cmd.putOpt("projectid", ExtraParams.params.get("projectid"));
            }
            DownloadProxy.getInstance().downloadFunc(activity.getApplicationContext(), cmd, new DownloadProxy.DownLoadResult() {
                @Override
                public void onResult(int resultCode, int errorCode, final long downloadedSize, final long totalSize, String msg) {
                    if (resultCode == DownloadProxy.RESULT_PROGRESS) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressHelper progress = ((UniFixPatchActivity) activity).uiKitProgress;
                                // A totalSize of 0 or less (size unknown) skips the update, which
                                // also avoids dividing by zero. The long product is taken before
                                // dividing, e.g. 250 of 1000 bytes with defaultProgress 100 gives
                                // 250*100/1000 = 25.
                                if (progress != null && totalSize > 0) {
                                    progress.setProgress((int) (downloadedSize * progress.defaultProgress / totalSize));
                                }
                            }
                        });
                    } else if (resultCode != DownloadProxy.RESULT_CANCELLED) {
                        UniFixLog.info(TAG, "download end " + resultCode + " " + errorCode + " " + msg);
                        // Both downloads write this same key: 0 on success, else the downloader's
                        // error code. A cancelled download leaves the key as it is and never runs
                        // the check.
                        ShareFunc.setPropInt("diff_download_code", resultCode == DownloadProxy.RESULT_SUCCESS ? 0 : errorCode);
                        check.run();
                    }
                }
            });
        } catch (Exception e) {
            UniFixLog.error(TAG, "download: " + e);
            // When the request can't be built or started, the check still runs, so the worker
            // reports a result for this file.
            check.run();
        }
    }
}
