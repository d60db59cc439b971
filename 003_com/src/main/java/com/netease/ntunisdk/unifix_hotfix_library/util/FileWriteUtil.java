/*
 * Writes whole text files as UTF-8, creating missing parent folders first and reporting failure as
 * false after logging it.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.io.File;
import java.io.FileOutputStream;

public final class FileWriteUtil {

    private FileWriteUtil() {
    }

    /** Replaces the file's text (making its folder); false when it can't be written. */
    public static boolean writeString(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked; if the folder can't be made, opening the stream
            // fails and the method returns false.
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, so the old text is replaced, not appended
        // to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtil.e("FileWriteUtil", "writeString " + path + ": " + e);
            return false;
        }
    }
}
