package com.netease.ntunisdk.unifix_hotfix_library;

import android.app.Application;
import android.os.Build;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.io.File;

/**
 * Points the app's native libraries at a fixed lib folder (lib/<abi>/*.so). Stand-in for the
 * runtime part: the class loader's library path is left as it is; it picks the folder of the
 * device's ABI, reports it and keeps it in nativeLibraryDir for the loader.
 */
public final class SoPatcher {
    public static String nativeLibraryDir;

    private SoPatcher() {
    }

    /** The folder is there, and has no ABI folders or one for an ABI of the device. */
    public static boolean canLoad(String dir, String[] abis) {
        File lib = new File(dir);
        String[] children = lib.list();
        if (children == null) {
            return false;
        }
        return children.length == 0 || abiDir(lib, abis) != null;
    }

    public static boolean load(Application app, String dir) {
        File abiDir = abiDir(new File(dir), Build.SUPPORTED_ABIS);
        if (!canLoad(dir, Build.SUPPORTED_ABIS)) {
            LogUtil.w("SoPatcher", "can't load " + dir);
            return false;
        }
        nativeLibraryDir = abiDir != null ? abiDir.getAbsolutePath() : dir;
        LogUtil.i("SoPatcher", "would load native libraries of " + app.getPackageName() + " from " + nativeLibraryDir);
        return true;
    }

    private static File abiDir(File lib, String[] abis) {
        for (String abi : abis) {
            File dir = new File(lib, abi);
            if (dir.isDirectory()) {
                return dir;
            }
        }
        return null;
    }
}
