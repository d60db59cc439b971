package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.content.res.AssetManager;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.util.zip.ZipFile;

/**
 * Swaps the app's resources for the patch APK's. Stand-in for the runtime part: the app's
 * AssetManager is left as it is; it checks that the APK holds resources and reports what it would
 * load.
 */
public final class ResPatcher {

    private ResPatcher() {
    }

    /** Whether the runtime has the AssetManager entry the swap needs. */
    public static boolean canLoad(Application app) {
        try {
            AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            return true;
        } catch (Throwable e) {
            LogUtil.w("ResPatcher", "canLoad: " + e);
            return false;
        }
    }

    public static boolean patch(Application app, String apkPath, String unifixDir) {
        try (ZipFile apk = new ZipFile(apkPath)) {
            if (apk.getEntry("resources.arsc") == null) {
                LogUtil.w("ResPatcher", "no resources.arsc in " + apkPath);
                return false;
            }
        } catch (Exception e) {
            LogUtil.e("ResPatcher", "patch " + apkPath + ": " + e);
            return false;
        }
        LogUtil.i("ResPatcher", "would load the resources of " + apkPath + " for " + app.getPackageName());
        return true;
    }
}
