package com.netease.ntunisdk.unifix.util;

import java.io.File;
import java.util.List;

/**
 * The file helpers of the patch screen under the names it calls; FileUtil does the work.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Puts key into dir/unifixOther.info. */
    public static void saveValue(String dir, String key, int value) {
        FileUtil.writeOtherInfo(dir, key, value);
    }

    /** Writes content as dir/fileName. */
    public static void saveValue(String dir, String fileName, String content) {
        FileUtil.createFile(dir, fileName, content);
    }

    public static boolean deleteFiles(String dir, List<String> keepNames) {
        return FileUtil.deleteFilesExceptPath(dir, keepNames);
    }

    public static boolean deletePath(String path) {
        return FileUtil.deleteFileSafelyPath(path);
    }

    public static boolean deleteFile(File file) {
        return FileUtil.deleteFileSafely(file);
    }
}
