package com.netease.epay.sdk.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtil {

    /** The SDK's folder of that name in the app's files, made when missing. */
    public static String getFilePath(Context context, String dir) {
        File file = new File(context.getFilesDir(), dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getMd5(String path) {
        return getMd5(new File(path));
    }

    /** Lower-case hex MD5 of the file; "" when it can't be read. */
    public static String getMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            return DigestUtil.hex(md.digest());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0104");
            return "";
        }
    }
}
