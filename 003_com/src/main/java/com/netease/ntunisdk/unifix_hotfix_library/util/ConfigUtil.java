/*
 * Gives the hot-fix loader read and write access to UniFix's info files and to facts about the
 * installed app. It mostly delegates to UniFixUtils and ConfigUtils, so both sides use the same
 * folder and hashing. The patch config, update results and loader findings are JSON files in the
 * one directory from getUnifixDir. Writes go through writeJsonValue, which reads the whole file,
 * sets one key and writes it back. Checks such as hasSplitApk and checkSignature answer false
 * rather than throwing.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.netease.ntunisdk.unifix.util.ConfigUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;

import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

/**
 * The loader's view of UniFix's files (the same directory and files as UniFixUtils and
 * ConfigUtils) and of the installed app: unifixApkConfig.info is the applied patch's config,
 * unifixOther.info the update's results, unifixApplication.info what the loader found.
 */
public final class ConfigUtil {
    private static final String APK_CONFIG = "unifixApkConfig.info";
    private static final String OTHER_INFO = "unifixOther.info";
    private static final String APPLICATION_INFO = "unifixApplication.info";

    private ConfigUtil() {
    }

    public static String getUnifixDir(Context ctx) {
        return UniFixUtils.getDir(ctx);
    }

    /**
     * Returns the same directory as getUnifixDir: patch files and info files share one folder.
     */
    public static String getPatchDir(Context ctx) {
        return UniFixUtils.getDir(ctx);
    }

    public static String getBaseApkPath(Context ctx) {
        return ctx.getApplicationInfo().sourceDir;
    }

    /** The folder of the new APK whose md5 is given (the one UniFixUtils.getNewApkDir names). */
    public static String getApkDir(String unifixDir, String md5) {
        // Hashing the md5 again with getHashHex reproduces the folder name that
        // UniFixUtils.getNewApkDir builds, so both point to the same place for the same md5.
        return unifixDir + File.separator + UniFixUtils.getHashHex(md5);
    }

    public static boolean hasApkConfig(Context ctx) {
        return new File(getUnifixDir(ctx), APK_CONFIG).isFile();
    }

    public static boolean hasOtherInfo(Context ctx) {
        return new File(getUnifixDir(ctx), OTHER_INFO).isFile();
    }

    public static String readFile(String path) {
        return ConfigUtils.readFileContent(path);
    }

    public static boolean isJsonContent(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValid(String text) {
        return isJsonContent(text);
    }

    public static int getIntValue(String key, String json, int def) {
        return ConfigUtils.getIntValue(key, json, def);
    }

    public static int getInt(String key, String json, int def) {
        return ConfigUtils.getIntValue(key, json, def);
    }

    public static String getStringValue(String key, String json, String def) {
        return ConfigUtils.getStringValue(key, json, def);
    }

    /** The new APK is there and the split has put all splitLibSum files of its lib folder. */
    public static boolean hasSplitApk(String apkDir, String apkName, int splitLibSum) {
        // A negative splitLibSum never passes. A missing lib folder counts as 0 files, so with the
        // APK present a sum of 0 passes.
        return new File(apkDir, apkName).isFile() && splitLibSum >= 0 && countFiles(new File(apkDir, "lib")) == splitLibSum;
    }

    private static int countFiles(File dir) {
        File[] children = dir.listFiles();
        int n = 0;
        for (int i = 0; children != null && i < children.length; i++) {
            // Only files are counted, at any depth. lib/arm64-v8a/a.so and lib/armeabi-v7a/b.so
            // give 2, and the two ABI folders themselves count nothing.
            n += children[i].isDirectory() ? countFiles(children[i]) : 1;
        }
        return n;
    }

    /** Puts key into the applied patch's config, dir/unifixApkConfig.info. */
    public static void writeConfig(String dir, String key, int value) {
        writeJsonValue(new File(dir, APK_CONFIG), key, value);
    }

    /** Puts key into dir/unifixApplication.info. */
    public static void writeConfigValue(String dir, String key, Object value) {
        writeJsonValue(new File(dir, APPLICATION_INFO), key, value);
    }

    /**
     * Synchronized on the class so that two writers can't interleave their read, put and write and
     * lose a key. A missing or non-JSON file starts from an empty object, which then replaces the
     * file's content.
     */
    static synchronized boolean writeJsonValue(File file, String key, Object value) {
        try {
            JSONObject json = FileUtil2.readJson(file);
            if (json == null) {
                json = new JSONObject();
            }
            json.put(key, value);
            return FileWriteUtil.writeString(file.getAbsolutePath(), json.toString());
        } catch (Exception e) {
            LogUtil.e("ConfigUtil", "write " + key + ": " + e);
            return false;
        }
    }

    /** Whether a signing certificate of the app has one of the digests (hex, "MD5" or "SHA1"). */
    @SuppressWarnings("deprecation")
    public static boolean checkSignature(Context ctx, List<String> digests, String algorithm) {
        try {
            Signature[] signatures = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // MessageDigest names the algorithm "SHA-1", so "SHA1" is mapped to it. "MD5" passes
            // through unchanged, and any unknown name throws and gives false.
            MessageDigest md = MessageDigest.getInstance("SHA1".equals(algorithm) ? "SHA-1" : algorithm);
            for (int i = 0; signatures != null && i < signatures.length; i++) {
                StringBuilder hex = new StringBuilder();
                // digest() resets the MessageDigest after each call, so one instance serves every
                // certificate.
                for (byte b : md.digest(signatures[i].toByteArray())) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                for (String digest : digests) {
                    // Expected digests may contain colons and be in either case: "AB:CD:..."
                    // matches the hex "abcd...".
                    if (digest.replace(":", "").equalsIgnoreCase(hex.toString())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("ConfigUtil", "checkSignature: " + e);
        }
        return false;
    }

    public static int getAppVersionCode(Context ctx) {
        return UniFixUtils.getAppVersionCode(ctx);
    }

    public static String getAppVersionName(Context ctx) {
        return UniFixUtils.getAppVersionName(ctx);
    }

    public static String getBundleId(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getMetaData(Context ctx, String name) {
        return UniFixUtils.getAppMetaDataValue(ctx, name);
    }

    /** The running so version: the so fix's when one is there, else the app's own. */
    public static int getSoVersion(Context ctx) {
        JSONObject info = UniFixPrefs.getSoFixInfo(ctx);
        // so_fix_flag 1 marks an active so fix. Any other value, a missing key or no info at all
        // fall back to the base version.
        if (info != null && info.optInt("so_fix_flag") == 1) {
            return info.optInt("so_version_code");
        }
        return UnityProjectUtil.getBaseVersion(ctx);
    }
}
