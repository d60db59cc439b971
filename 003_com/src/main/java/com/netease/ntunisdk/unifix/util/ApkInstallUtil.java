/*
 * Prepares a downloaded APK file for installation and hands it to the system installer. The
 * archive's version code is recorded in unifixOther.info first. The parent directory and the file
 * are then made readable with chmod, and an ACTION_VIEW intent for the APK MIME type is started.
 * Failures are printed or logged and never reach the caller.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ApkInstallUtil {
    /**
     * The mask keeps only the low 16 bits, so the value always lies in 0..65535, whatever the sign
     * of the hash.
     */
    public static final int requestCode = Math.abs("HandlerApkUtils".hashCode()) & 0xffff;

    /**
     * 安装应用
     */
    public static void installApk(Activity activity, String filePath) {

        // getPackageArchiveInfo returns null when the archive cannot be parsed; the version code
        // then stays 0 and 0 is what gets recorded.
        PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(filePath, 0);
        long apkVersionCode = 0;
        if (null != packageInfo) {
            // versionCode is deprecated from Android P, so getLongVersionCode is read there
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                apkVersionCode = packageInfo.versionCode;
            } else {
                apkVersionCode = (int) packageInfo.getLongVersionCode();
            }
        }
        // The value is stored under key overlay_install_version_code and merged into any keys
        // already in that JSON file. It is written before any check that the file exists.
        FileUtil.writeOtherInfo(UniFixUtils.getDir(activity), "overlay_install_version_code", apkVersionCode);

        UniFixLog.infoLog("HandlerApkUtils", "realInstall");
        UniFixLog.infoLog("HandlerApkUtils", "installApk: " + filePath);
        String[] command;
        try {
            // filePath must contain a separator: with none, lastIndexOf gives -1 and substring
            // throws, which this catch does not take. Mode 755 on the directory lets other
            // processes traverse it, and a chmod failure is only printed so the install still goes
            // on.
            command = new String[]{"chmod", "755", filePath.substring(0, filePath.lastIndexOf(File.separator))};
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            process.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        try {
            // Mode 644 makes the APK itself readable by other processes, such as the installer.
            command = new String[]{"chmod", "644", filePath};
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            process.waitFor();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }

        File file = new File(filePath);
        // A missing file ends the method after a log line, with no intent started.
        if (!file.exists()) {
            UniFixLog.infoLog("HandlerApkUtils", "installApk: " + filePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".unifix.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            List<ResolveInfo> resolveInfos = activity.getPackageManager()
                    .queryIntentActivities(intent, 0);
            // The installer starts only when some activity resolves the intent; otherwise the
            // method returns silently.
            if (resolveInfos.size() > 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HookManager.startActivity(activity, intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            UniFixLog.warnLog("HandlerApkUtils", "installApk Throwable : " + t.getMessage());
        }
    }
}
