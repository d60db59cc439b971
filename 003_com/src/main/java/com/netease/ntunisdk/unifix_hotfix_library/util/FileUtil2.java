package com.netease.ntunisdk.unifix_hotfix_library.util;

import com.netease.ntunisdk.unifix.util.ConfigUtils;

import org.json.JSONObject;

import java.io.File;

public final class FileUtil2 {

    private FileUtil2() {
    }

    /** The file's JSON object, or null when it is missing or not JSON. */
    public static JSONObject readJson(File file) {
        String text = readString(file);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The file's text, or null when it is missing. */
    public static String readString(File file) {
        return file == null || !file.isFile() ? null : ConfigUtils.readFileContent(file.getAbsolutePath());
    }

    public static void writeJson(File file, JSONObject json) {
        FileWriteUtil.writeString(file.getAbsolutePath(), json.toString());
    }

    /** Deletes the folder with all it holds. */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteDir(children[i]);
        }
        dir.delete();
    }
}
