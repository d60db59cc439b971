/*
 * Resolves and creates the offline-package folders under the app's internal files directory, reads
 * files whole as bytes or UTF-8 text with Okio, and deletes folder trees. Two sibling folders sit
 * below files/nep_ofps: origin for downloaded packages and sources for unpacked ones. The check,
 * create and read methods report failures through ExceptionUtil and return false or null instead
 * of throwing.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.okio.BufferedSource;
import com.netease.epay.okio.Okio;
import com.netease.epay.okio.Source;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {
    // 存储根目录
    private final String storageFilePath;

    public FileUtils(Context context) {
        // Taken once at construction, so every path below is absolute and rooted at
        // Context.getFilesDir().
        storageFilePath = context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取源包缓存目录: files/nep_ofps/origin
     */
    public String downloadDirPath() {
        return new File(new File(storageFilePath, "nep_ofps"), "origin").getAbsolutePath();
    }

    /**
     * 获取源包文件路径
     */
    public String originPkgPath(String fileName) {
        // Only joins names and does not create the folder; call checkDownloadDirPath first when
        // writing.
        return new File(downloadDirPath(), fileName).getAbsolutePath();
    }

    /**
     * 存在性校验并创建源包目录
     */
    public boolean checkDownloadDirPath() {
        try {
            // True when the folder already exists or was just created; any exception is logged and
            // reported as false.
            return createDirs(downloadDirPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C32");
        }

        return false;
    }

    /**
     * 获取解压源包缓存目录: files/nep_ofps/sources
     */
    public String installDirPath() {
        return new File(new File(storageFilePath, "nep_ofps"), "sources").getAbsolutePath();
    }

    public String sourcePkgPath(String fileName) {
        return new File(installDirPath(), fileName).getAbsolutePath();
    }

    /**
     * 存在性校验并创建解压源包目录
     */
    public boolean checkInstallDirPath() {
        try {
            return createDirs(installDirPath());
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C34");
        }

        return false;
    }

    /**
     * 创建目录
     */
    public boolean createDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        // Any existing entry counts, whether file or directory, so no creation is attempted then.
        if (file.exists()) {
            return true;
        }

        // mkdirs also creates missing parents, for example both nep_ofps and origin on first use.
        return file.mkdirs();
    }

    /**
     * 读取二进制文件。
     */
    public byte[] getFileBytes(String path) {
        // The whole file is loaded into memory. On a missing or unreadable file the error is
        // logged and null is returned.
        byte[] bytes = null;
        BufferedSource bufferedSource = null;
        Source source = null;
        try {
            File file = new File(path);
            source = Okio.source(file);
            bufferedSource = Okio.buffer(source);
            bytes = bufferedSource.readByteArray();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C41");
        } finally {
            // Runs on success and failure alike; either reference may still be null if opening
            // failed.
            IOUtils.closeQuietly(bufferedSource, source);
        }
        return bytes;
    }

    /**
     * 根据路径读取文件内容
     * 目前使用Okio库实现
     */
    public String getFileContent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        String content = null;
        BufferedSource bufferedSource = null;
        Source source = null;
        try {
            File file = new File(filePath);
            source = Okio.source(file);
            bufferedSource = Okio.buffer(source);
            // Decodes the full content as UTF-8.
            content = bufferedSource.readUtf8();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C39");
        } finally {
            IOUtils.closeQuietly(bufferedSource, source);
        }

        return content;
    }

    /**
     * 删除文件或者文件夹下的所有内容
     */
    public void deleteFolder(File file) {
        if (file == null) {
            return;
        }

        // listFiles gives null for a plain file or an unreadable folder, so a plain file passed in
        // is simply deleted below.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        // Children are removed first because File.delete only removes empty directories. The
        // results of delete are not checked.
        file.delete();
    }
}
