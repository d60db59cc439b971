package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.io.File;

/**
 * What the loader keeps for a Unity project (uf_data/unity_project.info: so_path, so_version and
 * the running version SdkUniFix writes).
 */
public final class UnityProjectUtil {

    private UnityProjectUtil() {
    }

    /** Whether the app is a Unity project (its player class is in the app). */
    public static Boolean checkUnityProject(Context ctx) {
        try {
            Class.forName("com.unity3d.player.UnityPlayer", false, ctx.getClassLoader());
            return Boolean.TRUE;
        } catch (Throwable e) {
            return Boolean.FALSE;
        }
    }

    public static int getUnityVersion(Context ctx) {
        JSONObject json = FileUtil2.readJson(getConfigFile(ctx));
        return json == null ? 0 : json.optInt("so_version");
    }

    /** Notes the so folder this launch runs (null: the app's own). */
    public static void updateUnityRecord(Context ctx, String soPath) {
        JSONObject json = FileUtil2.readJson(getConfigFile(ctx));
        try {
            json = json == null ? new JSONObject() : json;
            json.put("so_path", soPath == null ? "" : soPath);
            json.put("so_version", ConfigUtil.getSoVersion(ctx));
            FileUtil2.writeJson(getConfigFile(ctx), json);
        } catch (Exception e) {
            LogUtil.e("UnityProjectUtil", "updateUnityRecord: " + e);
        }
    }

    /** The folder that holds libil2cpp.so for a device ABI: soDir first, then appSoDir; else null. */
    public static String checkIl2cppPath(Context ctx, String appSoDir, String soDir) {
        for (String dir : new String[]{soDir, appSoDir}) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (dir != null && new File(dir + File.separator + abi, "libil2cpp.so").isFile()) {
                    return dir;
                }
            }
        }
        return null;
    }

    /** The so version the APK ships with: its version code. */
    public static int getBaseVersion(Context ctx) {
        return ConfigUtil.getAppVersionCode(ctx);
    }

    public static File getConfigFile(Context ctx) {
        return new File(ctx.getDir("uf_data", Context.MODE_PRIVATE), "unity_project.info");
    }
}
