/*
 * Resolves an optional background picture, set by the SDK property UNIFIX_BACKGROUND_PICTURE, into
 * a local file path held in the static imagePath, which getBgDrawable then decodes.
 * downloadBgImage has to run first; until it succeeds, getBgDrawable returns null. A local path is
 * used as is, while an http(s) address is downloaded with blocking network I/O into the external
 * cache. There it is named by the MD5 of the address, so only one cached picture is kept at a
 * time.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public final class DynamicBgImageUtil {
    /**
     * Shared by both public methods; it stays null until downloadBgImage finds a local file, a
     * cached copy or a completed download.
     */
    public static String imagePath;

    /**
     * 获取自定义的背景图片
     */
    public static BitmapDrawable getBgDrawable(Context context) {
        BitmapDrawable drawable = null;
        try {
            // Null means no picture was configured or resolved, so callers get no drawable.
            if (imagePath == null) {
                return null;
            }

            Resources resources = context.getResources();
            drawable = new BitmapDrawable(resources, imagePath);
        } catch (Exception e) {
            if (UniFixLog.debug) {
                e.printStackTrace();
            }
            UniFixLog.errorLog("DynamicBgImageUtil", "e: " + e);
        }
        return drawable;
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or "" for null input; the same address
     * always gives the same cache file name. The bytes come from the platform default charset.
     */
    private static String md5(String string) {
        String output = "";
        if (string == null) {
            return output;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            byte[] md5digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte tmp : md5digest) {
                // Masking turns the signed byte into 0..255, so -1 becomes "ff"; a single digit
                // such as "a" is padded to "0a" below.
                String hexNumberString = Integer.toHexString(0xFF & tmp);
                if (hexNumberString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hexNumberString);
            }
            output = hexString.toString();

        } catch (Exception e) {
            if (UniFixLog.debug) {
                e.printStackTrace();
            }
            UniFixLog.errorLog("DynamicBgImageUtil", "e: " + e);
        }
        return output;
    }

    /**
     * 下载背景图片
     */
    public static void downloadBgImage(Context context) {
        try {
            // The empty default means no picture is configured, so the method returns with
            // imagePath unchanged.
            String dynamicBgImage = SdkMgr.getInst().getPropStr("UNIFIX_BACKGROUND_PICTURE", "");
            UniFixLog.debugLog("DynamicBgImageUtil", "downloadBgImage -> dynamicBgImage: " + dynamicBgImage);
            //No image
            if (TextUtils.isEmpty(dynamicBgImage)) {
                return;
            }
            // The test ignores case and matches any value starting with "http", including https.
            // Anything else is treated as a local path, and it is used only if that file exists.
            if (!dynamicBgImage.toLowerCase().startsWith("http")) {
                //Local image
                if (new File(dynamicBgImage).exists()) {
                    imagePath = dynamicBgImage;
                }
                return;
            }
            //Online image
            String fileName = md5(dynamicBgImage);
            // getExternalCacheDir can return null when external storage is unavailable; File(null,
            // name) then treats the name alone as the path.
            File saveDir = new File(context.getExternalCacheDir(), "unifix_background_picture");
            if (!saveDir.exists()) {
                if (!saveDir.mkdirs()) {
                    UniFixLog.errorLog("DynamicBgImageUtil", "downloadBgImage -> failed to mkdirs");
                    return;
                }
            }
            File file = new File(saveDir, fileName);
            UniFixLog.debugLog("DynamicBgImageUtil", "downloadBgImage -> picture file path: " + file.getAbsolutePath());
            // A file already named by this address's hash is reused with no network access.
            if (file.exists()) {
                imagePath = file.getAbsolutePath();
                return;
            } else {
                try {
                    //Delete useless files
                    File[] uselessFiles = saveDir.listFiles();
                    if (null != uselessFiles) {
                        for (File uselessFile : uselessFiles) {
                            boolean delete = uselessFile.delete();
                            UniFixLog.debugLog("DynamicBgImageUtil", "downloadBgImage -> delete " + uselessFile.getName() + (delete ? " success" : " failed"));
                        }
                    }
                } catch (Exception e) {
                    UniFixLog.errorLog("DynamicBgImageUtil", "downloadBgImage -> failed to delete useless files, error: " + e);
                }
            }

            UniFixLog.debugLog("DynamicBgImageUtil", "downloadBgImage -> to download");
            long startTime = System.currentTimeMillis();
            InputStream is = null;
            HttpURLConnection connection = null;
            // Opening the output stream creates or truncates the target before the connection is
            // made, so a failure anywhere below leaves a partial file.
            try (OutputStream os = new FileOutputStream(file)) {
                connection = (HttpURLConnection) new URL(dynamicBgImage).openConnection();
                connection.setDoInput(true);
                // Each of connecting and reading gives up after 5 seconds, and the failure lands
                // in the catch below.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                is = connection.getInputStream();
                int bufferSize = 8 * 1024;
                byte[] bytes = new byte[bufferSize];
                int len;
                // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
                // copies the whole body.
                while ((len = is.read(bytes)) > 0) {
                    os.write(bytes, 0, len);
                }
                os.flush();
                // imagePath points at the file only after the whole body has been written and
                // flushed.
                imagePath = file.getAbsolutePath();
                UniFixLog.debugLog("DynamicBgImageUtil", "downloadBgImage -> download success, time cost: " + (System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                if (UniFixLog.debug) {
                    e.printStackTrace();
                }
                UniFixLog.errorLog("DynamicBgImageUtil", "e: " + e);
                // an incomplete file would be taken as a cached picture next time
                file.delete();
            } finally {
                // The output stream is closed by try-with-resources; the input stream and
                // connection are closed here, and their errors are ignored.
                if (null != is) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (null != connection) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            // Any failure outside the download is only logged, and imagePath keeps whatever value
            // it had.
            if (UniFixLog.debug) {
                e.printStackTrace();
            }
            UniFixLog.errorLog("DynamicBgImageUtil", "e: " + e);
        }
    }
}
