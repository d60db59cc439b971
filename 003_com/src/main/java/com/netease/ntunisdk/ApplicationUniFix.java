/*
 * Application hook for the channel_unifix channel. While the application attaches its base
 * context, it registers an activity lifecycle listener and then has UniFixLoader try to load.
 * Private helpers check a config flag named is_unifix, whether the device lists an x86 ABI, and
 * whether the recorded native library directory is an x86 one. Another helper checks that this
 * directory holds both required native libraries. That directory path is read from a
 * unifixApplication.info file in the UniFix directory and cached in nativeLibPath.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.UniFixLoader;

import java.io.File;
import java.util.Arrays;

public class ApplicationUniFix extends SdkApplication {
    private static final String CHANNEL = "channel_unifix";
    private static final String LAG_HUNTER_SO = "liblagHunter.so";
    private static final String ANDROID_HANDLER_SO = "libAndroidCrashHandler.so";
    private static final String TAG = "ApplicationUniFix";
    /**
     * Cached native library directory; it stays null until the info file yields content, after
     * which it holds whatever getStringValue returns, with empty as its default.
     */
    private String nativeLibPath;


    public ApplicationUniFix(Context ctx) {
        super(ctx);
    }



    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context ctx) {
        super.handleOnApplicationAttachBaseContext(ctx);
    }

    public void handleOnApplicationAttachBaseContext(Context ctx, Application application) {
        Log.i(TAG, "handleOnApplicationAttachBaseContext: ");
        // The listener is registered before tryLoad, so it is already in place when the loader
        // runs.
        ActivityLifecycleListener.registerActivityLifecycleListener(application);
        new UniFixLoader().tryLoad(application, ctx);
    }


    private boolean isUnifix(Context context) {
        String uniFixConfigInfoStr = ConfigUtils.getConfigInfo(context);
        int isUnifix = 0;
        if (!TextUtils.isEmpty(uniFixConfigInfoStr)) {
            // Only non-empty config is parsed, and the flag defaults to 0, so UniFix counts as on
            // only when the value is exactly 1.
            isUnifix = ConfigUtils.getIntValue("is_unifix", uniFixConfigInfoStr, 0);
        }
        Log.i(TAG, "isUnifix uniFixConfigInfoStr | isUnifix : " + uniFixConfigInfoStr + " | " + isUnifix);
        return isUnifix == 1;
    }

    private boolean isX86Equipment() {
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        Log.i(TAG, "isX86Equipment abis = " + Arrays.toString(supportedABIs));
        // A substring match, so both x86 and x86_64 count as x86.
        for (String abi : supportedABIs) {
            if (abi.contains("x86")) {
                return true;
            }
        }
        return false;
    }

    private boolean isApkNoX86So(Context ctx) {
        String nativeLibraryDir = getNativeLibraryPath(ctx);
        // A missing path is treated as having no x86 libraries.
        if (TextUtils.isEmpty(nativeLibraryDir)) {
            return true;
        }
        // Takes the last path segment, e.g. a directory ending in lib/x86_64 gives x86_64, which
        // contains x86, so the method returns false.
        String s = nativeLibraryDir.substring(nativeLibraryDir.lastIndexOf(File.separator) + 1);
        return !s.contains("x86");
    }

    private boolean isHasMustSo(Context ctx) {
        String nativeLibraryDir = getNativeLibraryPath(ctx);
        Log.i(TAG, "isHasMustSo dir : " + nativeLibraryDir);
        boolean hasLagHunterSo = false;
        boolean hasAndroidHandlerSo = false;
        if (TextUtils.isEmpty(nativeLibraryDir)) {
            return false;
        } else {
            File file = new File(nativeLibraryDir);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // Both libraries must be present as regular files with exactly matching names,
                // otherwise the result is false.
                for (File value : files) {
                    if (value.isFile() && value.getName().equals(LAG_HUNTER_SO)) {
                        hasLagHunterSo = true;
                    } else if (value.isFile() && value.getName().equals(ANDROID_HANDLER_SO)) {
                        hasAndroidHandlerSo = true;
                    }
                }
                return hasLagHunterSo && hasAndroidHandlerSo;
            }
        }

        return false;
    }

    private String getNativeLibraryPath(Context ctx) {
        // The file is read only while the field is null, so an empty info file leaves it null and
        // the next call reads the file again.
        if (nativeLibPath == null) {
            String configPath = UniFixUtils.getDir(ctx) + File.separator + "unifixApplication.info";
            String configContent = ConfigUtils.readFileContent(configPath);
            if (!TextUtils.isEmpty(configContent)) {
                nativeLibPath = ConfigUtils.getStringValue("unifix_native_library_dir", configContent, "");
            }
        }
        Log.i(TAG, "getNativeLibraryPath: "+nativeLibPath);
        return nativeLibPath;

    }
}
