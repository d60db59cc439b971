package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.util.Set;

/**
 * The so fix's files and the loader's one-launch info. The so fix lives in app_so_uf: its info
 * (unifixSoConfig.info: so_fix_flag, so_version_code, so_version_name, compatible,
 * full_fix_apk_version_code, full_fix_apk_version_name, engine_version), the libraries under
 * lib/<abi>/ and unifixSoOtherConfig.info. The info file (uf_data/unifix_info.info) carries values
 * to the next launch, which reads and deletes it.
 */
public final class UniFixPrefs {
    public static int crashSoFixVersionCode;
    public static boolean soUpdateFlag;
    public static int soVersionCodeOld;
    public static String engineVersion;

    private UniFixPrefs() {
    }

    public static boolean putValue(Context ctx, String key, Object value) {
        return ConfigUtil.writeJsonValue(getUnifixInfoFile(ctx), key, value);
    }

    public static File getUnifixInfoFile(Context ctx) {
        return new File(ctx.getDir("uf_data", Context.MODE_PRIVATE), "unifix_info.info");
    }

    /** The downloaded so files kept beside the app's own (the whole so fix). */
    public static File getBackupDir(Context ctx) {
        return ctx.getDir("so_uf", Context.MODE_PRIVATE);
    }

    /** Empties the folder. */
    public static void clearDir(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            FileUtil2.deleteDir(children[i]);
        }
    }

    public static String getSoFixedDir(Context ctx) {
        return new File(getBackupDir(ctx), "lib").getAbsolutePath();
    }

    public static File getSoFixInfoFile(Context ctx) {
        return new File(getBackupDir(ctx), "unifixSoConfig.info");
    }

    public static JSONObject getSoFixInfo(Context ctx) {
        return FileUtil2.readJson(getSoFixInfoFile(ctx));
    }

    /**
     * The so fix folder when there is no patch APK and the so fix was made for the installed APK;
     * else null.
     */
    public static String matchApkConfigDir(Context ctx, Boolean isUnity, int unityVersion) {
        return soFixFor(ctx, ConfigUtil.getAppVersionCode(ctx)) ? getSoFixedDir(ctx) : null;
    }

    /**
     * 1: the so fix alone (made for the installed APK); 3: the so fix with the patch APK (made
     * for the patch's version); 2: the patch APK alone.
     */
    public static int getUnifixState(Context ctx, Boolean isUnity, int unityVersion) {
        String config = ConfigUtil.readFile(ConfigUtil.getUnifixDir(ctx) + File.separator + "unifixApkConfig.info");
        if (soFixFor(ctx, ConfigUtil.getIntValue("new_apk_version_code", config, -1))) {
            return 3;
        }
        return soFixFor(ctx, ConfigUtil.getAppVersionCode(ctx)) ? 1 : 2;
    }

    /** Whether the so fix is there for that APK version; if so, notes its versions for the launch. */
    private static boolean soFixFor(Context ctx, int apkVersionCode) {
        JSONObject info = getSoFixInfo(ctx);
        if (info == null || info.optInt("so_fix_flag") != 1 || info.optInt("full_fix_apk_version_code", -1) != apkVersionCode) {
            return false;
        }
        soUpdateFlag = true;
        crashSoFixVersionCode = info.optInt("so_version_code");
        soVersionCodeOld = UnityProjectUtil.getBaseVersion(ctx);
        engineVersion = info.optString("engine_version", null);
        return true;
    }

    /** Deletes the so fix's files but those named in keep. */
    public static void deleteConfigFiles(Context ctx, Set<String> keep) {
        File[] children = getBackupDir(ctx).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (!keep.contains(children[i].getName())) {
                FileUtil2.deleteDir(children[i]);
            }
        }
    }

    /** Deletes the folders of earlier patches in the UniFix directory (all but the applied one's). */
    public static void clearAll(Context ctx) {
        String dir = ConfigUtil.getUnifixDir(ctx);
        String config = ConfigUtil.readFile(dir + File.separator + "unifixApkConfig.info");
        File current = new File(ConfigUtil.getApkDir(dir, ConfigUtil.getStringValue("new_apk_md5", config, "")));
        File[] children = new File(dir).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory() && !children[i].equals(current)) {
                FileUtil2.deleteDir(children[i]);
            }
        }
    }
}
