/*
 * Provides file helpers. MD5 checksums of files are computed in chunks, with optional progress
 * sent to a Handler through HttpUtils.sendMsg. Small JSON "info" files (unifixOther.info,
 * unifixApplication.info) are updated by reading, adding one key and rewriting the whole file.
 * Trees are deleted recursively, optionally sparing entries by name, with deleteOnExit as a
 * fallback for files that will not delete. Failures come back as null or false, with log lines
 * instead of exceptions, except closeQuietly on a non-closeable object.
 */
package com.netease.ntunisdk.unifix.util;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONObject;

public final class FileUtil {
    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns null when the file is missing or cannot be opened or read; the stream is closed on
     * every path.
     */
    private static String md5OfFile(File file, Handler handler, int flag) {
        if (!file.exists()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return md5OfStream(is, handler, flag, file.length());
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * The file is read in 100 KiB chunks. The returned hex string is lowercase and 32 characters
     * long, or null if reading fails.
     */
    private static String md5OfStream(InputStream is, Handler handler, int flag, long fileSize) {
        try {
            BufferedInputStream bi = new BufferedInputStream(is);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder md5 = new StringBuilder(32);
            int size = 100 * 1024;
            byte[] bytes = new byte[size];
            int len;
            int sums = 0;
            while ((len = bi.read(bytes)) != -1) {
                digest.update(bytes, 0, len);
                // Example with fileSize 10,000,000: after the first chunk sums is 0, so progress
                // is 0 and sums becomes 102,400. After the second chunk progress is 20,480,000,
                // which exceeds the size, so 2 is sent and sums resets to 0.
                int progress = sums * 200;
                if (progress > fileSize) {
                    HttpUtils.sendMsg(handler, flag, progress / (int) fileSize);  //更新进度条
                    sums = 0;
                } else {
                    sums = sums + size;
                }
            }
            byte[] digestBytes = digest.digest();
            for (int i = 0; i < digestBytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // keeping two-digit padding: 0x0a becomes "10a", then "0a".
                md5.append(Integer.toString((digestBytes[i] & 0xFF) + 0x100, 16).substring(1));
            }
            return md5.toString();
        } catch (Exception e) {
            return null;
        }
    }

    //传递MD5值进行校验
    public static String getFileMd5(String filePath) {
        // With a null handler, sendMsg posts nothing, so no progress is reported.
        Handler handler = null;
        int flag = 0;
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        return md5OfFile(file, handler, flag);
    }


    /**
     * FileWriter without append truncates, so the file ends up holding only content. The full
     * content is logged at info level, and IOException is logged rather than thrown.
     */
    private static void writeFile(File file, String content) {
        UniFixLog.infoLog("HandlerFileUtil", "writeFile content : " + content);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
        } catch (IOException e) {
            UniFixLog.infoLog("HandlerFileUtil", "createApkConfigInfoFile IOException : " + e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static void closeQuietly(Object obj) {
        // A null object is ignored.
        if (null == obj) return; //(1) null object
        // Closeable is tried first, and any error while closing is swallowed.
        if (obj instanceof Closeable) {
            //(2) for normal objects
            try {
                ((Closeable) obj).close();
            } catch (Throwable err) {
                //maybe some IOException, ignore
            }
            return;
        }
        // AutoCloseable exists only from API 19, hence the version check before referring to it.
        if (Build.VERSION.SDK_INT >= 19 && obj instanceof AutoCloseable) {
            //(3) for AutoCloseable objects
            try {
                ((AutoCloseable) obj).close();
            } catch (Throwable err) {
                //maybe some IOException, ignore
            }
            return;
        }
        //(4) unknown object, not closeable
        throw new IllegalArgumentException("obj: " + obj + " cannot be closed.");
    }


    //写入unifixOther.info

    /**
     * 写入其他Info
     */
    public static void writeOtherInfo(String dir, String key, Object value) {
        // Adds or replaces one key in unifixOther.info inside dir, keeping the other keys.
        UniFixLog.infoLog("HandlerFileUtil", "writeUnifixOtherInfo");
        String fileName = "unifixOther.info";
        writeInfoJson(dir, fileName, key, value);

    }


    //创建或写入文件
    public static void createFile(String dirPath, String fileName, String content) {
        // The results of mkdirs and createNewFile are ignored; a directory that could not be made
        // shows up as an IOException when writing.
        UniFixLog.infoLog("HandlerFileUtil", "createFile");
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dirPath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            writeFile(file, content);
        } catch (IOException e) {
            UniFixLog.errorLog("HandlerFileUtil", "createFile IOException : " + e.getMessage());
        }
    }

    //写入info
    private static void writeInfoJson(String dir, String fileName, String key, Object value) {
        UniFixLog.infoLog("HandlerFileUtil", "writeUnifixOtherInfo");
        // An empty or null dir writes nothing and only logs an error.
        if (!TextUtils.isEmpty(dir)) {
            try {
                File file = new File(dir, fileName);
                JSONObject root;
                if (!file.exists()) {
                    root = new JSONObject();
                } else {
                    String content = FileReadUtil.readFile(dir + File.separator + fileName);
                    // A file that is not valid JSON makes the constructor throw. The catch below
                    // then logs it, and the file is left as it was.
                    root = new JSONObject(content);
                }
                // putOpt does nothing when key or value is null, so a null value leaves any
                // existing entry untouched.
                root.putOpt(key, value);
                createFile(dir, fileName, root.toString());
            } catch (Exception e) {
                UniFixLog.errorLog("HandlerFileUtil", "writeUnifixOtherInfo Exception : " + e.getMessage());
            }
        } else {
            UniFixLog.errorLog("HandlerFileUtil", "writeUnifixOtherInfo: file directory is null");
        }
    }


    /**
     * @param file
     * @return 如果对应的文件存在，有内容，且可访问则返回true，否则返回false
     */
    public static final boolean isFileValid(File file) {
        // Directories, unreadable files and zero-length files all count as invalid.
        return file != null &&
                file.exists() &&
                file.canRead() &&
                file.isFile() &&
                file.length() > 0;
    }


    //删除文件指定删除文件
    private static boolean deleteFilesExcept(File dir, List<String> exceptNames) {

        // Returns false only for a null or missing path; otherwise true, even when deletions fail.
        // Names are matched by simple name at any depth, and a matching directory is kept whole
        // with its contents.
        if (dir == null || !dir.exists()) {
            return false;
        }

        // A file whose name is not excepted falls through to deletion below.
        if (dir.isFile()) {
            if (exceptNames.contains(dir.getName())) {
                return true;
            }

        } else if (dir.isDirectory() && !exceptNames.contains(dir.getName())) {
            // A null listing (an I/O error) leaves the directory and its contents in place.
            File[] fileArr = dir.listFiles();
            if (fileArr == null) {
                return true;
            }

            // Children go first; if one is kept, deleting this directory then fails and is
            // deferred to deleteOnExit.
            for (File subFile : fileArr) {
                deleteFilesExcept(subFile, exceptNames);
            }
        } else {
            // Reached for an excepted directory or for a path that is neither file nor directory;
            // nothing is deleted.
            return true;
        }
        deleteFileSafely(dir);
        return true;
    }


    // 校验MD5
    public static boolean matchMd5(String md5, String filePath, Handler handler, int flag) {
        UniFixLog.infoLog("HandlerFileUtil", "matchMd5 md5 | filePath" + md5 + " | " + filePath);
        // Returns false on null input or a missing file, since md5OfFile then yields null. The
        // comparison is case-sensitive against the lowercase hex digest.
        if (md5 == null || filePath == null) {
            return false;
        }
        File file = null;
        String md5OfFile = null;
        if (filePath != null) {
            file = new File(filePath);
            md5OfFile = md5OfFile(file, handler, flag);
        }
        return md5.equals(md5OfFile);
    }


    public static final boolean deleteFilesExceptPath(String fileName, List<String> exceptNames) {
        if (fileName == null) {
            return false;
        }
        // exceptNames must not be null. An empty list means a plain recursive delete.
        if (exceptNames.size() > 0) {
            return deleteFilesExcept(new File(fileName), exceptNames);
        } else {
            return deleteRecursively(new File(fileName));
        }
    }


    /**
     * 写入Application Info
     */
    public static void writeApplicationInfo(String dir, String key, Object value) {
        // Same read-modify-write as writeOtherInfo, but on unifixApplication.info.
        UniFixLog.infoLog("HandlerFileUtil", "writeUnifixApplicationInfo");
        String fileName = "unifixApplication.info";
        writeInfoJson(dir, fileName, key, value);
    }

    public static final boolean deleteFileSafely(File file) {
        // A null or missing file counts as success; a failed delete returns false and schedules
        // deletion at VM exit.
        if (file == null) {
            return true;
        }
        boolean result = true;
        if (file.exists()) {
            UniFixLog.infoLog("HandlerFileUtil", "safeDeleteFile, try to delete path: " +
                    file.getPath());
            result = file.delete();
            if (!result) {
                UniFixLog.errorLog("HandlerFileUtil", "Failed to delete file, try to delete when exit. path: " +
                        file.getPath());
                file.deleteOnExit();
            }
        }
        return result;
    }

    public static final boolean deleteFileSafelyPath(String path) {
        // Null gives false; otherwise the result is that of deleteRecursively.
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }


    // 递归删除文件夹
    public static final boolean deleteRecursively(File f) {
        // Returns false for null or a missing path and true otherwise, whether or not each
        // deletion worked. Children are removed first so that the directory is empty when it is
        // deleted.
        if (f != null) {
            if (!f.exists()) {
                return false;
            }
            if (f.isFile()) {
                deleteFileSafely(f);
                return true;
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files == null) {
                    return true;
                }
                for (File child : files) {
                    deleteRecursively(child);
                } //递归删除目录中的子目录下
                deleteFileSafely(f);        //删除空目录
                return true;
            }
            return true;
        }
        return false;
    }

}
