package com.netease.ntunisdk.unifix;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.util.FileUtil;
import com.netease.ntunisdk.unifix.util.FileUtils;
import com.netease.ntunisdk.unifix.util.UniFixLog;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The update's worker: checks md5s, merges the diff into the new APK and splits it, telling the
 * UI handler of the moment (setUiHandler): 3000/3002 diff check, 4001/4002 merge, 5000/5002 APK
 * check, 6001/6002 split; PREPARED when it is ready for work.
 */
public class UniFixHandlerThread extends HandlerThread {
    private static final String TAG = "UniFixHandlerThread";
    /** Sent to the UI handler by prepare(): the worker now answers that handler. */
    public static final int PREPARED = 1000;
    private static volatile Handler uiHandler;
    private Handler worker;

    private UniFixHandlerThread() {
        super("UniFixHandlerThread");
    }

    public static UniFixHandlerThread create() {
        return new UniFixHandlerThread();
    }

    public static void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    /** Starts the thread once; later calls (one per phase) do nothing. */
    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    public synchronized void prepare() {
        if (worker == null) {
            worker = new Handler(getLooper());
        }
        send(uiHandler, PREPARED, 0, null, false);
    }

    private static void send(Handler ui, int what, int arg1, String key, boolean value) {
        if (ui == null) {
            return;
        }
        Message msg = Message.obtain(ui, what);
        msg.arg1 = arg1;
        if (key != null) {
            Bundle data = new Bundle();
            data.putBoolean(key, value);
            msg.setData(data);
        }
        ui.sendMessage(msg);
    }

    /** The downloaded diff against its md5: 3000 progress, 3002 "isEqualsDiffMd5". */
    public void matchDiff(final String md5, final String diffPath) {
        final Handler ui = uiHandler;
        worker.post(new Runnable() {
            @Override
            public void run() {
                send(ui, 3002, 0, "isEqualsDiffMd5", FileUtil.matchMd5(md5, diffPath, ui, 3000));
            }
        });
    }

    /** The new APK against its md5: 5000 progress, 5002 "isEqualsApkMd5". */
    public void matchApk(final String md5, final String apkPath) {
        final Handler ui = uiHandler;
        worker.post(new Runnable() {
            @Override
            public void run() {
                send(ui, 5002, 0, "isEqualsApkMd5", FileUtil.matchMd5(md5, apkPath, ui, 5000));
            }
        });
    }

    /**
     * Merges the diff (bsdiff) into the installed APK, giving the new APK in the new APK folder:
     * 4001 (arg1: the progress timer's period, ms), then 4002 "isPatchSuccess".
     */
    public void patchDiff(final Context ctx, final String diffPath) {
        final Handler ui = uiHandler;
        send(ui, 4001, 1000, null, false);
        worker.post(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                File newApk = new File(UniFixUtils.getNewApkDir(ctx), ShareFunc.getPropStr("new_apk_name", ""));
                try {
                    byte[] base = Files.readAllBytes(new File(UniFixUtils.getSourceApkPath(ctx, ctx.getPackageName())).toPath());
                    byte[] diff = Files.readAllBytes(new File(diffPath).toPath());
                    newApk.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(newApk)) {
                        Patch.patch(base, diff, out);
                    }
                    success = true;
                } catch (Exception e) {
                    UniFixLog.error(TAG, "patchDiff: " + e);
                    newApk.delete();
                }
                ShareFunc.setPropInt("patch_result_code", success ? 0 : 1);
                UniFixUtils.callbackPatchEvent(1, ShareFunc.getPropInt("new_apk_version_code", 0),
                        ShareFunc.getPropStr("new_apk_version_name"), success);
                send(ui, 4002, 0, "isPatchSuccess", success);
            }
        });
    }

    /**
     * Puts the new APK's native libraries (lib/<abi>/...) into outDir/lib for the hotfix loader
     * and notes their number (split_apk_lib_sum): 6001 (timer period), then 6002 (arg1 0: done).
     */
    public void splitApk(final Context ctx, final String apkPath, final String outDir) {
        final Handler ui = uiHandler;
        send(ui, 6001, 1000, null, false);
        worker.post(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                int sum = 0;
                File lib = new File(outDir, "lib");
                try (ZipFile zip = new ZipFile(apkPath)) {
                    lib.mkdirs();
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        File file = new File(outDir, entry.getName());
                        if (entry.isDirectory() || !entry.getName().startsWith("lib/")
                                || !file.getCanonicalPath().startsWith(lib.getCanonicalPath())) {
                            continue;
                        }
                        file.getParentFile().mkdirs();
                        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[16 * 1024];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        }
                        sum++;
                    }
                    FileUtils.saveValue(UniFixUtils.getDir(ctx), "split_apk_lib_sum", sum);
                } catch (Exception e) {
                    UniFixLog.error(TAG, "splitApk: " + e);
                    result = 1;
                }
                send(ui, 6002, result, null, false);
            }
        });
    }
}
