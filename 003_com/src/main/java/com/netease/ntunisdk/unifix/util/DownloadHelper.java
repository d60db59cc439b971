/*
 * download checks that the so fix folder exists, then asks DownloadProxy to fetch the ZIP into a
 * fixed file in the app's cache. After a successful download, install verifies and unpacks the
 * ZIP, and the callback gets its code. Each callback reports success only with code 0, so any new
 * failure must pass a non-zero code. The info file written last is the one SoFixStatus later reads
 * and updates.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileUtil2;
import com.netease.ntunisdk.unifix_hotfix_library.util.UniFixPrefs;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads the so fix (so_download_address, a ZIP of lib/<abi>/*.so with md5 so_md5) into the
 * so fix folder (UniFixPrefs) and writes its info for the hotfix loader; it is made for the
 * update's new APK when there is one, else for the installed APK. The result's error groups:
 * 10xxx storage, 11xxx parse, 12xxx download, 13xxx fix.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private final Context context;

    public interface Callback {
        void onDownloadResult(boolean success, int downloadError);
    }

    public DownloadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** dir: the UniFix directory (null: the default); apkPath: the new APK, if any (for the log). */
    public void download(String dir, String apkPath, final Callback callback, UniFixUpdateStateListener listener) {
        UniFixLog.info(TAG, "download so fix, dir " + (dir == null ? UniFixUtils.getDir(context) : dir) + ", apk " + apkPath);
        final File soDir = UniFixPrefs.getBackupDir(context);
        // Each download writes over this same cache file, and install deletes it once the ZIP gets
        // past the md5 check.
        final File zip = new File(context.getCacheDir(), "unifix_so_fix.zip");
        if (!soDir.isDirectory()) {
            callback.onDownloadResult(false, 10001);
            return;
        }
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("methodId", "download");
            cmd.put("url", ShareFunc.getPropStr("so_download_address", ""));
            cmd.put("filepath", zip.getAbsolutePath());
            DownloadProxy.getInstance().downloadFunc(context, cmd, new DownloadProxy.DownLoadResult() {
                @Override
                public void onResult(int resultCode, int errorCode, long downloadedSize, long totalSize, String msg) {
                    // Progress and cancel results match neither branch, so the callback only hears
                    // of a finished success or failure.
                    if (resultCode == DownloadProxy.RESULT_SUCCESS) {
                        int code = install(zip, soDir);
                        callback.onDownloadResult(code == 0, code);
                    } else if (resultCode == DownloadProxy.RESULT_FAILED) {
                        callback.onDownloadResult(false, 12001);
                    }
                }
            });
        } catch (Exception e) {
            UniFixLog.error(TAG, "download: " + e);
            // Reached when the command can't be built or the downloader throws while starting.
            callback.onDownloadResult(false, 12002);
        }
    }

    /** Checks and unpacks the ZIP into soDir/lib and writes the so fix's info; 0 or an error code. */
    private synchronized int install(File zipFile, File soDir) {
        // A mismatch returns 11001 before any old so files are touched, so the previous fix stays
        // in place.
        if (!FileUtil.matchMd5(ShareFunc.getPropStr("so_md5", ""), zipFile.getAbsolutePath(), null, 0)) {
            return 11001;
        }
        File lib = new File(soDir, "lib");
        // The old lib folder is removed first so that files from an earlier fix don't mix with the
        // new ones.
        FileUtil2.deleteDir(lib);
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(soDir, entry.getName());
                // Only file entries whose canonical path lies under soDir/lib are written. For
                // example, lib/arm64-v8a/libx.so is kept, while assets/a.txt or ../x.so is
                // skipped.
                if (entry.isDirectory() || !file.getCanonicalPath().startsWith(lib.getCanonicalPath())) {
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[16 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            // When the update also brings a new APK (new_apk_md5 set), the fix is tied to that
            // APK's version. Otherwise it is tied to the installed app's version.
            boolean withApk = !TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_md5"));
            JSONObject info = new JSONObject();
            // Written as 0 here; SoFixStatus.markFixed later sets it to 1 once the fix is
            // complete.
            info.put("so_fix_flag", 0);
            info.put("so_version_code", ShareFunc.getPropInt("new_so_version_code", 0));
            info.put("so_version_name", ShareFunc.getPropStr("new_so_version_name", ""));
            info.put("compatible", true);
            info.put("full_fix_apk_version_code", withApk ? ShareFunc.getPropInt("new_apk_version_code", 0) : UniFixUtils.getAppVersionCode(context));
            info.put("full_fix_apk_version_name", withApk ? ShareFunc.getPropStr("new_apk_version_name", "") : UniFixUtils.getAppVersionName(context));
            info.putOpt("engine_version", ShareFunc.getPropStr("engine_version"));
            FileUtil2.writeJson(UniFixPrefs.getSoFixInfoFile(context), info);
            return 0;
        } catch (Exception e) {
            UniFixLog.error(TAG, "install: " + e);
            return 13001;
        } finally {
            // Runs after the unpack whether it succeeded or not, so the cache ZIP is not left
            // behind.
            zipFile.delete();
        }
    }
}
