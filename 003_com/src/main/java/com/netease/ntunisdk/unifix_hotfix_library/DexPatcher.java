package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Puts the patch APK's dex first in the app's class path. Stand-in for the runtime part: ART's
 * class loader can't be changed on this JVM, so it checks that the APK holds dex, reports what it
 * would load and leaves the class loader as it is.
 */
public final class DexPatcher {

    private DexPatcher() {
    }

    public static boolean patch(Application app, String apkPath, String unifixDir, String newApkDir) {
        try (ZipFile apk = new ZipFile(apkPath)) {
            // the installed package's code runs from this JVM's class path, not from its dex
            if (apk.getEntry("classes.dex") == null && !apkPath.equals(app.getPackageResourcePath())) {
                LogUtil.w("DexPatcher", "no classes.dex in " + apkPath);
                return false;
            }
        } catch (Exception e) {
            LogUtil.e("DexPatcher", "patch " + apkPath + ": " + e);
            return false;
        }
        File optimized = new File(newApkDir, "oat");
        LogUtil.i("DexPatcher", "would load the dex of " + apkPath + " (odex in " + optimized + ") before "
                + app.getClassLoader());
        SystemClassLoaderAdder.setmCLoader(app.getClassLoader());
        return true;
    }
}
