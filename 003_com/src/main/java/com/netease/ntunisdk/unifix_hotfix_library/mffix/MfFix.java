package com.netease.ntunisdk.unifix_hotfix_library.mffix;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.util.zip.ZipFile;

/**
 * Makes the components that the patch APK's manifest adds usable. Stand-in for the runtime part:
 * the package manager's records are left as they are; it checks the manifest is in the APK and
 * reports what it would register.
 */
public class MfFix {
    private final Application application;
    private final ClassLoader classLoader;

    public MfFix(Application application, ClassLoader classLoader, Context context) {
        this.application = application;
        this.classLoader = classLoader;
    }

    public boolean fix(String apkPath, String unifixDir) {
        try (ZipFile apk = new ZipFile(apkPath)) {
            if (apk.getEntry("AndroidManifest.xml") == null) {
                LogUtil.w("MfFix", "no AndroidManifest.xml in " + apkPath);
                return false;
            }
        } catch (Exception e) {
            LogUtil.e("MfFix", "fix " + apkPath + ": " + e);
            return false;
        }
        LogUtil.i("MfFix", "would register the manifest of " + apkPath + " for " + application.getPackageName()
                + " with " + classLoader);
        return true;
    }
}
