/*
 * Routes logs to Android logcat with tags prefixed "UniFix/". Debug and info lines appear only
 * while debug is on; warnings and errors are always written. The switch is set through
 * setDebugEnabled or init, from the caller's flag or, failing that, from marker files on external
 * storage.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class UniFixLog {
    /**
     * Starts off; other classes also read it to decide whether to print stack traces.
     */
    public static boolean debug = false;
    /** Both follow debug (set together by setDebugEnabled). */
    public static boolean enabled = false;
    public static boolean isDebug = false;

    /**
     * 日志打印
     */
    public static void debugLog(String tag, String msg) {
        if (debug) Log.d("UniFix/" + tag, msg);
    }

    public static void setDebugEnabled(boolean enabled) {
        // A true argument always wins. With false, the marker files decide, so
        // setDebugEnabled(false) still turns logging on when a marker exists.
        debug = enabled;
        if (!enabled) {
            debug = isDebugFlagSet();
        }
        UniFixLog.enabled = isDebug = debug;
        // Written unconditionally, so the resulting state is always visible in logcat.
        Log.d("Unifix LogUtil", "LogUtil log:" + debug);
    }

    public static void init(boolean enabled) {
        setDebugEnabled(enabled);
    }

    public static void debug(String tag, String msg) {
        debugLog(tag, msg);
    }

    public static void info(String tag, String msg) {
        infoLog(tag, msg);
    }

    public static void error(String tag, String msg) {
        errorLog(tag, msg);
    }

    /**
     * Returns true if either marker exists under the external storage root, at
     * .data/ntUnifix/base/unifix_debug_log or .data/ntUniSDK/base/debug_log. Only existence
     * counts, not content. Unmounted storage or any exception, such as a denied permission, gives
     * false.
     */
    private static boolean isDebugFlagSet() {
        try {
            String storageState = Environment.getExternalStorageState();
            if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
                return false;
            }
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            String externalStoragePath = externalStorageDirectory.getAbsolutePath();
            String debugFlagDir = externalStoragePath +
                    File.separator + ".data" + File.separator + "ntUnifix" + File.separator + "base" + File.separator + "unifix_debug_log";
            File debugFile = new File(debugFlagDir);
            if (debugFile.exists()) {
                // log flag exists
                return true;
            }
            String basePath = externalStoragePath +
                    File.separator + ".data" + File.separator + "ntUniSDK" + File.separator + "base";
            String debugFlagPath = basePath + File.separator + "debug_log";
            File flagFile = new File(debugFlagPath);
            if (flagFile.exists()) {
                // log flag exists
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * 日志打印
     */
    public static void infoLog(String tag, String msg) {
        if (debug) Log.i("UniFix/" + tag, msg);
    }

    /**
     * 日志打印
     */
    public static void warnLog(String tag, String msg) {
        // Warnings and errors bypass the debug switch.
        Log.w("UniFix/" + tag, msg);
    }

    /**
     * 日志打印
     */
    public static void errorLog(String tag, String msg) {
        Log.e("UniFix/" + tag, msg);
    }
}
