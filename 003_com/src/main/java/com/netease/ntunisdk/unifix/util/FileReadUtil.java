package com.netease.ntunisdk.unifix.util;

public final class FileReadUtil {

    private FileReadUtil() {
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFile(String path) {
        return ConfigUtils.readFileContent(path);
    }
}
