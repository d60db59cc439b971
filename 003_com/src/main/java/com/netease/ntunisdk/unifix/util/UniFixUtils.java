/*
 * Gathers the paths, device facts and app facts that UniFix reports and stores, and tells the game
 * about the end of an update. getDir is the base of getNewApkDir. That subfolder is named for the
 * MD5 hex of the stored new_apk_md5 property, so the same md5 always maps to the same folder.
 * Lookups that can fail fall back to "", 0 or an empty array instead of throwing.
 * patchEventListener is the one piece of shared state: it is set elsewhere and read by
 * callbackPatchEvent.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.listener.ActivityLifecycleListener;
import com.netease.ntunisdk.unifix.listener.UFPatchEventListener;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths and device facts of UniFix.
 */
public class UniFixUtils {
    private static final String TAG = "UniFixUtils";
    /** The game's patch event listener (UniFixBase.init). */
    public static UFPatchEventListener patchEventListener;

    /** The UniFix directory (app_uf), where the patch and its info files are kept. */
    public static String getDir(Context ctx) {
        // Context.getDir creates the folder when it is missing and prefixes its name with app_, so
        // repeated calls return the same existing path.
        return ctx.getDir("uf", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /** Where the new APK of the running update goes: the directory named for its md5. */
    public static String getNewApkDir(Context ctx) {
        // The stored md5 is hashed again to get a fixed 32-digit folder name. A missing property
        // falls back to "" and still yields a name, so callers get a path even before an update
        // has stored its md5.
        return getDir(ctx) + File.separator + getHashHex(ShareFunc.getPropStr("new_apk_md5", ""));
    }

    /** MD5 of the text, as 32 lowercase hex digits. */
    public static String getHashHex(String text) {
        try {
            // String.valueOf turns a null argument into the text "null", so null input hashes that
            // word instead of failing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits. Byte 0x0a gives "0a", and the 16 digest bytes always give exactly 32
                // digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts the app anew on its launcher activity and ends this process. */
    public static void restartApplication(Activity activity) {
        UniFixLog.info(TAG, "restartApplication");
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Without a launcher intent no activity is started, but every activity is still finished
        // and the process still ends.
        if (intent != null) {
            // NEW_TASK with CLEAR_TASK makes the launcher activity the root of a fresh task
            // instead of stacking it on the old activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        ActivityLifecycleListener.finishAll();
        // Killing the process must come last, because nothing after it runs; the restart is
        // requested and the activities are finished first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Tells the game's patch event listener; type 1 diff merge, 2 split. */
    public static void callbackPatchEvent(int type, int versionCode, String versionName, boolean success) {
        // The static field is read once, so a listener that another thread clears during the call
        // is still the one used for the whole call.
        UFPatchEventListener listener = patchEventListener;
        if (listener == null) {
            return;
        }
        try {
            // The event goes out as JSON text such as
            // {"patchType":2,"versionCode":120,"versionName":"1.2.0"}, and the same payload goes
            // to patchSuccess or patchFail.
            JSONObject jo = new JSONObject();
            jo.put("patchType", type);
            jo.put("versionCode", versionCode);
            jo.put("versionName", versionName);
            if (success) {
                listener.patchSuccess(jo.toString());
            } else {
                listener.patchFail(jo.toString());
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener itself are caught here too, so a failing game
            // callback never breaks the caller.
            UniFixLog.error(TAG, "callbackPatchEvent: " + e);
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The manifest meta-data's value as text, or "". */
    public static String getAppMetaDataValue(Context ctx, String name) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // String.valueOf keeps non-text meta-data usable: an integer value 5 comes back as
            // "5". A missing key or a missing bundle gives "".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /** "_debug" for a debuggable build, so that its device id differs from the release's. */
    public static String getDebugSuffix(Context ctx) {
        // FLAG_DEBUGGABLE is one bit of the flags field, so it is tested with a mask rather than
        // with equality.
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "_debug" : "";
    }

    public static int getAppVersionCode(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        // 0 stands for a package lookup that failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The device's own IPv4 address on its network, or "". */
    public static String getNetIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in the order the interfaces are
                    // listed. IPv6 addresses are skipped, and "" comes back when there is none or
                    // the listing fails.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            UniFixLog.error(TAG, "getNetIp: " + e);
        }
        return "";
    }

    /** The installed APK of the package, or "". */
    public static String getSourceApkPath(Context ctx, String packageName) {
        try {
            // sourceDir is the path of the base APK; an unknown package gives "".
            return ctx.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (Exception e) {
            return "";
        }
    }

    /** The ABIs that the installed APK has native libraries for (its lib/ folders). */
    public static JSONArray getInstalledApkAbis(Context ctx) {
        JSONArray abis = new JSONArray();
        // try-with-resources closes the zip. An empty path from getSourceApkPath makes the
        // constructor throw, which leaves the array empty.
        try (ZipFile zip = new ZipFile(getSourceApkPath(ctx, ctx.getPackageName()))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                // An entry such as lib/arm64-v8a/libgame.so splits into exactly three parts,
                // giving the ABI arm64-v8a. Top-level files and deeper paths have other part
                // counts and are skipped.
                String[] parts = entries.nextElement().getName().split("/");
                // Duplicates are avoided by looking for the quoted ABI name in the array's JSON
                // text, so a second .so under the same folder adds nothing.
                if (parts.length == 3 && "lib".equals(parts[0]) && !abis.toString().contains("\"" + parts[1] + "\"")) {
                    abis.put(parts[1]);
                }
            }
        } catch (Exception e) {
            UniFixLog.error(TAG, "getInstalledApkAbis: " + e);
        }
        return abis;
    }

    public static String getTransid() {
        // A fresh random UUID on each call, so every transaction gets its own id.
        return UUID.randomUUID().toString();
    }
}
