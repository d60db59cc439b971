/*
 * Downloads, verifies and installs offline web packages one at a time, and reports each result to
 * a listener. update compares the server list with the locally recorded packages. It passes
 * unchanged ones to the listener at once and queues the rest. download then walks that queue by
 * index: it picks a binary patch when the previous package's tar is still on disk, and the full
 * zip otherwise. Each finished download is checked by MD5 on a background task, unpacked (zip to
 * tar to directory, or old tar plus patch to new tar to directory), recorded in OfflinePkgInfo and
 * passed to the listener before the next index starts. A failing package is retried once and then
 * skipped, and destroy clears the shared fileUtils and listener, which stops the chain at its next
 * step.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.cloudmusic.utils.BsdiffPatcher;
import com.netease.epay.sdk.base.network.FileDownloader;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class OfflinePkgUpdateUtil {

    /**
     * Extra attempts allowed per package: with 1, a package whose download fails or whose MD5 does
     * not match is tried twice in total before the chain moves to the next index.
     */
    private static final int DOWNLOAD_RETRY_TIMES = 1;
    /**
     * 20 * 1024 = 20480 bytes, passed to every FileDownloader this class creates.
     */
    private static final int OFFLINE_PKG_FLUSH_SIZE = 20 * 1024;
    /**
     * Cleared by destroy; the download and install steps check it first, so clearing it stops the
     * queue at its next step.
     */
    private FileUtils fileUtils;
    /**
     * Set by update and cleared by destroy; it receives the unchanged packages as one list and
     * each newly installed package on its own.
     */
    private OfflinePkgLoadListener listener;
    private Context context;


    public OfflinePkgUpdateUtil(Context context) {
        fileUtils = new FileUtils(context);
        this.context = context;
    }

    /**
     * Deletes each path and ignores whether the delete succeeded; any exception is reported rather
     * than thrown, so cleanup does not abort the install path that called it.
     */
    private void deleteFile(String... paths) {
        try {
            if (paths == null || paths.length == 0) {
                return;
            }

            for (String path : paths) {
                File file = new File(path);
                file.delete();
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C55");
        }
    }

    /**
     * Starts work on the package at index; each step of the chain comes back here, with index
     * advanced on success or final failure and retry counting down on repeat attempts. Running
     * past the end of the list, or losing the download directory, ends the chain silently.
     */
    private void download(List<OfflinePkgModel> models, int index, int retry) {
        if (models == null || models.isEmpty()) {
            return;
        }
        if (index >= models.size()) {
            return;
        }
        if (fileUtils == null || !fileUtils.checkDownloadDirPath()) {
            return;
        }

        OfflinePkgModel model = models.get(index);

        // The start time is recorded before the patch-or-full decision, so both routes share it.
        OfflinePkgRecord.recordDownloadStartTime(model.name, SystemClock.elapsedRealtime());

        // needDownloadPatch is checked again on every retry, so a retry switches to the full
        // package if the origin tar is gone by then.
        if (needDownloadPatch(model)) {
            OfflinePkgRecord.recordDownloadPkgType(model.name, true);
            downloadPatch(models, index, retry, model);
        } else {
            OfflinePkgRecord.recordDownloadPkgType(model.name, false);
            downloadOfflinePkg(models, index, retry, model);
        }
    }

    private void downloadOfflinePkg(final List<OfflinePkgModel> models, final int index, final int retry, final OfflinePkgModel model) {
        if (fileUtils == null) {
            return;
        }

        // The local file takes the URL's last path segment as its name, inside the directory
        // FileUtils gives for origin packages.
        final String fileName = getFileNameByUrl(model.url);
        final String downloadFilePath = fileUtils.originPkgPath(fileName);

        final File downloadFile = new File(downloadFilePath);
        // A file left from an earlier attempt is removed so the downloader writes a fresh copy.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        FileDownloader fileDownloader = new FileDownloader(OFFLINE_PKG_FLUSH_SIZE);
        fileDownloader.start(model.url, downloadFile, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                // Hashing and unpacking run on BackgroundDispatcher; if a Throwable escapes there,
                // it is reported and no later package in the queue is started.
                BackgroundDispatcher.getInstance().execute(() -> {
                    try {
                        handleDownloadPkgSuccess(models, index, retry, model, downloadFile, downloadFilePath);
                    } catch (Throwable t) {
                        ExceptionUtil.handleException(t, "EP5C59");
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                // On a network failure, retry the same index while retries remain, otherwise skip
                // to the next package with a fresh count. Example with retry 1: the first failure
                // calls download(i, 0), and the second calls download(i + 1, 1).
                if (retry > 0) {
                    download(models, index, retry - 1);
                } else {
                    download(models, index + 1, DOWNLOAD_RETRY_TIMES);
                }
            }
        }, null);
    }


    /**
     * Same flow as downloadOfflinePkg, but it fetches patchUrl and hands the file to
     * handleDownloadPatchSuccess.
     */
    private void downloadPatch(final List<OfflinePkgModel> models, final int index, final int retry, final OfflinePkgModel model) {
        if (fileUtils == null) {
            return;
        }

        final String fileName = getFileNameByUrl(model.patchUrl);
        final String downloadFilePath = fileUtils.originPkgPath(fileName);

        final File downloadFile = new File(downloadFilePath);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        FileDownloader fileDownloader = new FileDownloader(OFFLINE_PKG_FLUSH_SIZE);
        fileDownloader.start(model.patchUrl, downloadFile, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                BackgroundDispatcher.getInstance().execute(() -> {
                    try {
                        handleDownloadPatchSuccess(models, index, retry, model, downloadFile, downloadFilePath, fileName);
                    } catch (Throwable t) {
                        ExceptionUtil.handleException(t, "EP5C58");
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                if (retry > 0) {
                    download(models, index, retry - 1);
                } else {
                    download(models, index + 1, DOWNLOAD_RETRY_TIMES);
                }
            }
        }, null);
    }

    /**
     * Unpacks a tar into outputDir and returns false on any error so the caller deletes the tar.
     * The directory is emptied first, so the previous version's files are gone even when
     * extraction then fails.
     */
    private boolean extractTar(String filePath, String outputDir) {
        if (fileUtils == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(outputDir)) {
            return false;
        }

        // Old contents are removed whether outputDir held a directory or a plain file, so files
        // from the previous version cannot remain beside the new ones.
        File dirFile = new File(outputDir);
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                fileUtils.deleteFolder(dirFile);
            } else {
                dirFile.delete();
            }
        }
        dirFile.mkdirs();

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        TarArchiveInputStream myTarFile = null;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(filePath);
            myTarFile = new TarArchiveInputStream(fileInputStream);
            TarArchiveEntry entry;
            // Each entry path is resolved against outputDir and must stay inside it; one bad entry
            // aborts the whole archive through the IOException caught below.
            while ((entry = myTarFile.getNextTarEntry()) != null) {
                final String fileName = entry.getName();

                File outputFile = new File(outputDir, fileName);
                if (!isInsideDir(dirFile, outputFile)) {
                    throw new IOException("Invalid tar entry: " + fileName);
                }
                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    // writeToFile reads the tar stream only to the end of the current entry, so
                    // the next getNextTarEntry carries on from the right place.
                    writeToFile(myTarFile, outputFile);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C40");
            return false;
        } finally {
            IOUtils.closeQuietly(myTarFile, fileInputStream);
        }
        return true;
    }

    /**
     * Returns the text after the last '/': "a/b/pkg.zip" gives "pkg.zip". A URL with no slash
     * comes back whole, since lastIndexOf gives -1 and the substring starts at 0.
     */
    private String getFileNameByUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Example with dir
     * /d/pkg: entry "../x" resolves to /d/x and fails, and /d/pkg2/x also fails because the prefix
     * tested is "/d/pkg/" with the separator, not "/d/pkg".
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    /**
     * Builds the tar path by replacing ".zip" in the zip path, so ".../pkg.zip" becomes
     * ".../pkg.tar", and clears any stale tar there. It returns that path only if extraction
     * reported success and the file exists, and null otherwise.
     */
    private String getTarFromZip(String zipPath) {
        if (TextUtils.isEmpty(zipPath)) {
            return null;
        }

        String tarPath;

        tarPath = zipPath.replace(".zip", ".tar");
        File file = new File(tarPath);
        if (file.exists()) {
            file.delete();
        }

        // 解压获取tar文件
        boolean hasTar = hasGetTarFile(zipPath, tarPath);
        File file2 = new File(tarPath);
        if (hasTar && file2.exists()) {
            return tarPath;
        } else {
            return null;
        }
    }

    /**
     * Handles a downloaded patch: the file's MD5 is lowercased and must exactly equal
     * model.patchMd5, so only a lowercase server value can match.
     */
    private void handleDownloadPatchSuccess(List<OfflinePkgModel> models, int index, int retry, OfflinePkgModel model, File downloadFile, String downloadFilePath, String fileName) {
        OfflinePkgRecord.recordDownloadEndTime(model.name, SystemClock.elapsedRealtime());
        String patchMd5 = FileUtil.getMd5(downloadFile);
        patchMd5 = patchMd5.toLowerCase();

        if (TextUtils.equals(model.patchMd5, patchMd5)) {
            OfflinePkgRecord.recordInstallStartTime(model.name, SystemClock.elapsedRealtime());
            // installPatch needs the tar kept from the previously installed package; it is found
            // through model.originUrl, which update copied from the local record.
            boolean extractFileRes = installPatch(downloadFilePath, model.url, model.originUrl, model.originMd5, model.name);
            if (!extractFileRes) {
                ExceptionUtil.handleException(new Exception(String.format("%s-%s-%s, patch install failed", model.name, model.version, fileName)), "EP5C35");
                // If the patch cannot be applied, the full package is fetched for the same index
                // with a fresh retry count, going around download() and its timing records.
                downloadOfflinePkg(models, index, DOWNLOAD_RETRY_TIMES, model);
                return;
            }

            OfflinePkgRecord.recordInstallEndTime(model.name, SystemClock.elapsedRealtime());
            OfflinePkgInfo offlinePkg = new OfflinePkgInfo();
            offlinePkg.id = model.id;
            offlinePkg.name = model.name;
            offlinePkg.version = model.version;
            offlinePkg.url = model.url;
            offlinePkg.md5 = model.md5;
            // update rather than save, because a patch is only chosen for a package that already
            // has a local record.
            OfflinePkgInfo.update(offlinePkg);
            if (listener != null) {
                listener.loadPackage(offlinePkg);
            }
            download(models, index + 1, DOWNLOAD_RETRY_TIMES);
        } else {
            ExceptionUtil.handleException(new Exception(String.format("patchMd5值不匹配，%s-%s", model.patchMd5, patchMd5)), "EP5C52");
            // An MD5 mismatch is treated like a download failure: one more attempt at the same
            // index, then skip.
            if (retry > 0) {
                download(models, index, retry - 1);
            } else {
                download(models, index + 1, DOWNLOAD_RETRY_TIMES);
            }
        }
    }

    /**
     * Handles a downloaded full zip: it checks the MD5 against model.md5, installs, records and
     * moves on. If installing fails, it goes straight to the next package without a retry.
     */
    private void handleDownloadPkgSuccess(List<OfflinePkgModel> models, int index, int retry, OfflinePkgModel model, File downloadFile, String downloadFilePath) {
        OfflinePkgRecord.recordDownloadEndTime(model.name, SystemClock.elapsedRealtime());
        String md5 = FileUtil.getMd5(downloadFile);
        md5 = md5.toLowerCase();

        if (TextUtils.equals(model.md5, md5)) {
            OfflinePkgRecord.recordInstallStartTime(model.name, SystemClock.elapsedRealtime());
            boolean extractFileRes = installOfflinePkg(downloadFilePath, model.name);
            if (!extractFileRes) {
                ExceptionUtil.handleException(new Exception(String.format("%s-%s, pkg install failed", model.name, model.version)), "EP5C36");
                download(models, index + 1, DOWNLOAD_RETRY_TIMES);
                return;
            }

            OfflinePkgRecord.recordInstallEndTime(model.name, SystemClock.elapsedRealtime());
            OfflinePkgInfo offlinePkg = new OfflinePkgInfo();
            offlinePkg.id = model.id;
            offlinePkg.name = model.name;
            offlinePkg.version = model.version;
            offlinePkg.url = model.url;
            offlinePkg.md5 = model.md5;
            // update fills originUrl only from an existing local record, so an empty value leads
            // to save; otherwise the existing record is updated.
            if (TextUtils.isEmpty(model.originUrl)) {
                OfflinePkgInfo.save(offlinePkg);
            } else {
                OfflinePkgInfo.update(offlinePkg);
            }
            if (listener != null) {
                listener.loadPackage(offlinePkg);
            }
            download(models, index + 1, DOWNLOAD_RETRY_TIMES);
        } else {
            ExceptionUtil.handleException(new Exception(String.format("md5值不匹配，%s-%s", model.md5, md5)), "EP5C50");
            if (retry > 0) {
                download(models, index, retry - 1);
            } else {
                download(models, index + 1, DOWNLOAD_RETRY_TIMES);
            }
        }
    }

    /**
     * Copies the first non-directory entry whose name ends in ".tar" from the zip to targetPath
     * and stops there. It returns false if no such entry exists or reading fails, and reports the
     * problem in both cases.
     */
    private boolean hasGetTarFile(String zipPath, String targetPath) {

        // 解压zip获取tar
        ZipInputStream zipInputStream = null;
        FileInputStream fileInputStream = null;

        boolean hasTarFile = false;

        try {
            fileInputStream = new FileInputStream(zipPath);
            zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                String fileName = ze.getName();
                if (ze.isDirectory()) {
                    continue;
                }
                if (fileName.endsWith(".tar")) {
                    // writeToFile stops at the end of this entry; the RuntimeException it throws
                    // on failure is caught below along with IOException.
                    writeToFile(zipInputStream, new File(targetPath));
                    hasTarFile = true;
                    break;
                }
            }
            if (!hasTarFile) {
                ExceptionUtil.handleException(new Exception("Has not tar file in zip package"), "EP5C37");
            }
        } catch (IOException | RuntimeException e) {
            ExceptionUtil.handleException(e, "EP5C33");
            return false;
        } finally {
            IOUtils.closeQuietly(zipInputStream, fileInputStream);
        }

        return hasTarFile;
    }

    /**
     * Installs a full package: zip to tar, zip deleted, tar unpacked into the package's source
     * directory. On success the tar stays on disk, and needDownloadPatch and installPatch later
     * use it as the base for a patch.
     */
    private boolean installOfflinePkg(String downloadFilePath, String packageName) {
        if (fileUtils == null || TextUtils.isEmpty(downloadFilePath) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        // 从zip中取出tar，并删除zip
        String tarPath = getTarFromZip(downloadFilePath);
        // The zip is removed on both outcomes, because only the tar is needed from here on.
        if (TextUtils.isEmpty(tarPath)) {
            deleteFile(downloadFilePath);
            return false;
        }
        deleteFile(downloadFilePath);

        // 创建安装目录
        boolean isInstallDirExists = fileUtils.checkInstallDirPath();
        if (!isInstallDirExists) {
            deleteFile(tarPath);
            return false;
        }

        // 解压资源
        String packageDirPath = fileUtils.sourcePkgPath(packageName);
        boolean extractFileRes = extractTar(tarPath, packageDirPath);
        if (!extractFileRes) {
            deleteFile(tarPath);
        }

        return extractFileRes;
    }

    /**
     * Rebuilds the new package's tar from the kept origin tar plus the patch, then unpacks it. The
     * origin tar and the patch are deleted whether or not merging works, and on success the new
     * tar is kept as the next origin. Example: originUrl ".../v1.zip" and url ".../v2.zip" give
     * base "v1.tar" and output "v2.tar" in the origin-package directory.
     */
    private boolean installPatch(String patchFilePath, String url, String originPkgUrl, String originPkgMd5, String packageName) {
        if (fileUtils == null || TextUtils.isEmpty(patchFilePath) || TextUtils.isEmpty(url) || TextUtils.isEmpty(originPkgUrl) || TextUtils.isEmpty(originPkgMd5) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        String fileName = getFileNameByUrl(originPkgUrl);
        String originTarPath = fileUtils.originPkgPath(fileName);
        // Uses the same naming as getTarFromZip, so this finds the tar left by installing the
        // package at originUrl.
        originTarPath = originTarPath.replace(".zip", ".tar");

        File originPkg = new File(originTarPath);
        if (!originPkg.exists()) {
            return false;
        }

        String newTarPath = fileUtils.originPkgPath(getFileNameByUrl(url));
        newTarPath = newTarPath.replace(".zip", ".tar");

        boolean mergeRes = mergePatch(originTarPath, patchFilePath, newTarPath);
        if (!mergeRes) {
            deleteFile(originTarPath, patchFilePath);
            return false;
        }
        deleteFile(originTarPath, patchFilePath);

        boolean installDirExist = fileUtils.checkInstallDirPath();
        if (!installDirExist) {
            deleteFile(newTarPath);
            return false;
        }

        String packageDirPath = fileUtils.sourcePkgPath(packageName);
        boolean extractFileRes = extractTar(newTarPath, packageDirPath);
        if (!extractFileRes) {
            deleteFile(newTarPath);
        }

        return extractFileRes;
    }

    /**
     * Applies the patch with BsdiffPatcher; success means applyPatch returned a non-null File. Any
     * Throwable, errors included, is reported and turned into false.
     */
    private boolean mergePatch(String originTarPath, String patchFilePath, String newTarPath) {
        if (TextUtils.isEmpty(originTarPath) || TextUtils.isEmpty(patchFilePath) || TextUtils.isEmpty(newTarPath)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        try {
            BsdiffPatcher bsdiffPatcher = new BsdiffPatcher(context);
            File mergeRes = bsdiffPatcher.applyPatch(originTarPath, patchFilePath, newTarPath);
            if (mergeRes != null) {
                return true;
            }
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP5C60");
        }
        return false;
    }


    /**
     * Chooses a patch only when the model has originUrl, patchUrl and patchMd5 and the origin tar
     * from the last install still exists; otherwise the full package is downloaded.
     */
    private boolean needDownloadPatch(OfflinePkgModel model) {
        if (context == null || fileUtils == null) {
            return false;
        }
        if (model == null || TextUtils.isEmpty(model.originUrl) || TextUtils.isEmpty(model.patchUrl) || TextUtils.isEmpty(model.patchMd5)) {
            return false;
        }

        String fileName = getFileNameByUrl(model.originUrl);
        String originTarPath = fileUtils.originPkgPath(fileName);
        originTarPath = originTarPath.replace(".zip", ".tar");
        File originPkg = new File(originTarPath);
        return originPkg.exists();
    }


    /**
     * Copies from is until read stops returning data; for ZipInputStream and TarArchiveInputStream
     * this is the end of the current entry, not of the whole archive. The input stream is left
     * open. An IOException is reported and rethrown unchecked so the caller sees the failure.
     */
    private void writeToFile(InputStream is, File outputFile) {
        if (is == null || outputFile == null) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[8192];
        int len;
        try {
            fileOutputStream = new FileOutputStream(outputFile);
            while ((len = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            ExceptionUtil.handleException(e, "EP5C38");
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }


    /**
     * Only fileUtils and listener are cleared; context stays set.
     */
    public void destroy() {
        fileUtils = null;
        listener = null;
    }


    /**
     * Sorts the remote models by id against localOfflinePkgMap. A model with the same version is
     * reused and reported through loadPackages. One with a different version, higher or lower, is
     * queued with the local url and md5 as its patch origin. An unknown id is queued if usable.
     * Models that are not usable are dropped, and local packages missing from the remote list are
     * left alone. Example: local version 3 and remote version 2 is reported as an anomaly but
     * still queued, so the server version replaces it.
     */
    public void update(final Map<String, OfflinePkgInfo> localOfflinePkgMap, List<OfflinePkgModel> remoteOfflinePkgList, OfflinePkgLoadListener listener) {
        try {
            OfflinePkgRecord.recordCompareStartTime(SystemClock.elapsedRealtime());
            this.listener = listener;
            // 版本一致，无需更新
            List<OfflinePkgInfo> localValidInfos = new ArrayList<>(16);
            // 需要更新
            List<OfflinePkgModel> toUpdateModels = new ArrayList<>(16);
            OfflinePkgInfo offlinePkg;
            for (OfflinePkgModel remoteOfflinePkg : remoteOfflinePkgList) {
                if (localOfflinePkgMap.containsKey(remoteOfflinePkg.id)) {
                    offlinePkg = localOfflinePkgMap.get(remoteOfflinePkg.id);
                    if (offlinePkg != null && remoteOfflinePkg.usable()) {
                        if (offlinePkg.version == remoteOfflinePkg.version) {
                            localValidInfos.add(offlinePkg);
                        } else {
                            if (offlinePkg.version > remoteOfflinePkg.version) {
                                // 本地版本高于服务端版本，上报异常
                                ExceptionUtil.handleException(new Exception(String.format("离线包版本异常，本地版本大于服务端版本, %s -> %s", offlinePkg.version, remoteOfflinePkg.version)), "EP5C56");
                            }
                            remoteOfflinePkg.originUrl = offlinePkg.url;
                            remoteOfflinePkg.originMd5 = offlinePkg.md5;
                            toUpdateModels.add(remoteOfflinePkg);
                        }
                    }
                } else {
                    if (remoteOfflinePkg.usable()) {
                        toUpdateModels.add(remoteOfflinePkg);
                    }
                }
            }
            OfflinePkgRecord.recordCompareEndTime(SystemClock.elapsedRealtime());

            // Unchanged packages reach the listener before any download starts.
            if (listener != null) {
                listener.loadPackages(localValidInfos);
            }

            // Starts the sequential chain at index 0 with the full retry count.
            download(toUpdateModels, 0, DOWNLOAD_RETRY_TIMES);
        } catch (Throwable t) {
            // Any Throwable during the comparison, including one from a null argument, is reported
            // instead of thrown.
            ExceptionUtil.handleException(t, "EP5C31");
        }
    }
}
