/*
 * Loads an offline web package from local storage, checks it, and serves its files to a WebView.
 * init() finds the package directory and checks the RSA signature over the MD5 of manifest.json.
 * It then checks each manifest item's file MD5 against the item's sign and registers the item by
 * URL, caching the file bytes as a side effect. getResourceResponse() then answers only for
 * registered URLs. On a cache miss it checks the file's MD5 again before reading from disk.
 * clear() drops fileUtils, so init() and every verify step return false afterwards.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebResourceManager {
    private static final String TAG = "WebResourceManager";

    // 资源缓存，最大大小为5M
    private static final int STATIC_FILE_CACHE_SIZE = 5 * 1024 * 1024;                                                         // 5M
    /**
     * Maps a resource URL to its model, holding the absolute file path, MIME type and expected
     * MD5. Only verifyResources fills it, and getResourceResponse returns null for any URL not
     * present.
     */
    private final Map<String, WebResourceModel> resourceMap = new HashMap<>(16);
    /**
     * Entries are weighed by byte length, so the cache holds at most 5 × 1024 × 1024 = 5,242,880
     * bytes in total. A single file larger than that is evicted as soon as it is put, which is why
     * getInputStream falls back to disk.
     */
    private final LruCache<String, byte[]> resourceCacheMap = new LruCache<String, byte[]>(STATIC_FILE_CACHE_SIZE) {
        @Override
        protected int sizeOf(@NonNull String key, @NonNull byte[] value) {
            return value.length;
        }
    };

    // manifest文件参数
    private static final String MANIFEST_FILE_NAME = "manifest.json";
    private static final String SIGN_FILE_NAME = "sign";
    private static final String URL = "url";
    private static final String PATH = "path";
    private static final String MIMETYPE = "mimeType";
    private static final String SIGN = "sign";
    private static final String RESOURCE_LIST = "items";

    /**
     * Not final because clear() sets it to null. Every path that touches files checks for null
     * first and fails with false or null.
     */
    private FileUtils fileUtils;

    public WebResourceManager(Context context) {
        this.fileUtils = new FileUtils(context);
    }

    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq632ugRf6w5scMWKlYxd\n" +
            "j+72kaQ8vidhuKz6J9fjUgHnN59QGkhR5k4BhNdJn/VBAxuSW6tqIqG13dCcoNcQ\n" +
            "B5qynKupBHR3KfbguCLVzR5uqf6ZON5+hQ85eDdM7WPc+F3HvY/WEjq+vw/oo08+\n" +
            "IuDbyFOlRWsYaFj+tCyZ1gRTD7/1slsSulGHNm3jhv7eQgyoHLhQnoxelX3LMUNd\n" +
            "aYlhSgnF3wsflaIhVQE+cxpBKwffpPD240WhANHc0IQ5RHhU0LTIS4uvR2kudhHa\n" +
            "obUS42wPCQ+zI3afZPuXZ37sfd/uAj9etwGWmoIPDb7D8tq67yd2GSn+G0KQumES\n" +
            "NwIDAQAB";

    /**
     * Cached bytes are served as they are. Otherwise the file's MD5 is checked again, so a file
     * changed on disk after init is not served. Returns null for an unregistered URL or on a
     * failed check.
     */
    private InputStream getInputStream(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        InputStream input = null;
        if (resourceMap.containsKey(url)) {
            byte[] cached = resourceCacheMap.get(url);
            if (cached != null) {
                input = new ByteArrayInputStream(cached);
            } else {
                WebResourceModel resource = resourceMap.get(url);
                if (resource != null) {
                    // On success this call also puts the file bytes back into resourceCacheMap,
                    // unless they exceed its cap, in which case they are read from disk here.
                    boolean passVerify = verifyResourceByPath(resource.url, resource.path, resource.sign);
                    if (passVerify) {
                        byte[] bytes = resourceCacheMap.get(url);
                        if (bytes == null) {
                            bytes = fileUtils.getFileBytes(resource.path);
                        }
                        if (bytes != null) {
                            input = new ByteArrayInputStream(bytes);
                        }
                    }
                }
            }
        }

        return input;
    }

    // 资源校验
    // 验证manifest，校验签名
    private boolean verifyManifest(String pkgPath) {
        // The sign file holds a Base64 RSA signature over the manifest's MD5 hex string, not over
        // the JSON text. A missing or empty sign file fails at once.
        if (fileUtils == null || TextUtils.isEmpty(pkgPath)) {
            return false;
        }

        String signPath = new File(pkgPath, SIGN_FILE_NAME).getAbsolutePath();
        String sign = fileUtils.getFileContent(signPath);
        if (TextUtils.isEmpty(sign)) {
            return false;
        }
        String manifestPath = new File(pkgPath, MANIFEST_FILE_NAME).getAbsolutePath();
        // The digest is lowercased before checking, so the signature only matches if it was made
        // over the lowercase hex form.
        String str = FileUtil.getMd5(manifestPath).toLowerCase();

        return verifySignWithRsa(sign, str);
    }

    // 验证单个资源
    private boolean verifyResource(String path, WebResourceModel resource) {
        if (resource == null || TextUtils.isEmpty(path)) {
            return false;
        }

        // The path is passed separately because the caller has already resolved the manifest's
        // relative path against the package directory.
        return verifyResourceByPath(resource.url, path, resource.sign);
    }

    private boolean verifyResourceByPath(String url, String path, String sign) {
        if (fileUtils == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(sign)) {
            return false;
        }

        // The file digest is lowercased, but the manifest sign is used as written, so an uppercase
        // sign in the manifest never matches. MessageDigest.isEqual compares the two UTF-8 byte
        // arrays.
        String signs = FileUtil.getMd5(path).toLowerCase();
        boolean passVerify = MessageDigest.isEqual(signs.getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8));
        if (!passVerify) {
            // Both the expected and the computed digest go into the report under EP5C62, and the
            // method returns false.
            ExceptionUtil.handleException(new Exception(String.format("verify resource sign failed, %s-%s", sign, signs)), "EP5C62");
        } else {
            // On success the bytes are put into the LRU cache keyed by URL. getInputStream reads
            // them back from the cache right after this call.
            byte[] bytes = fileUtils.getFileBytes(path);
            if (bytes != null) {
                resourceCacheMap.put(url, bytes);
            }
        }

        return passVerify;
    }

    // 批量验证资源
    private boolean verifyResources(String pkgPath) {
        if (fileUtils == null || TextUtils.isEmpty(pkgPath)) {
            return false;
        }
        try {
            String manifestPath = new File(pkgPath, MANIFEST_FILE_NAME).getAbsolutePath();

            String originManifest = fileUtils.getFileContent(manifestPath);
            // A missing or malformed manifest throws here. The catch below reports it as EP5C43
            // and returns false.
            JSONObject manifest = new JSONObject(originManifest);
            if (!manifest.has(RESOURCE_LIST)) {
                return false;
            }
            JSONArray resources = manifest.optJSONArray(RESOURCE_LIST);
            if (resources == null || resources.length() == 0) {
                return false;
            }

            // The loop stops at the first item whose file fails, so init fails when any one
            // resource is bad.
            for (int i = 0; i < resources.length(); i++) {
                JSONObject resource = resources.getJSONObject(i);
                String url = resource.optString(URL);
                String path = resource.optString(PATH);
                String mimeType = resource.optString(MIMETYPE);
                String sign = resource.optString(SIGN);
                WebResourceModel wrf = new WebResourceModel(url, path, mimeType, sign);

                // For example, an item path "js/app.js" in package dir D becomes D/js/app.js. The
                // absolute form is stored so later checks need no package directory.
                String wrfPath = new File(pkgPath, wrf.path).getAbsolutePath();
                if (!verifyResource(wrfPath, wrf)) {
                    return false;
                }
                wrf.path = wrfPath;
                // If two items share a URL, the later one replaces the earlier.
                resourceMap.put(wrf.url, wrf);
            }

            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C43");
        }

        return false;
    }

    /**
     * Checks a SHA256withRSA signature over the UTF-8 bytes of content using the embedded X.509
     * public key, which is rebuilt on every call. A bad key, bad Base64 or a provider error is
     * reported as EP5C46 and gives false.
     */
    private boolean verifySignWithRsa(String sign, String content) {
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            boolean ret = signature.verify(Base64.decode(sign.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
            if (!ret) {
                ExceptionUtil.handleException(new Exception("sign verify failed"), "EP5C61");
            }

            return ret;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C46");
        }

        return false;
    }

    /**
     * After this call getResourceResponse returns null for every URL, and init returns false
     * because fileUtils is null.
     */
    public void clear() {
        this.fileUtils = null;
        this.resourceMap.clear();
        this.resourceCacheMap.evictAll();
    }

    public WebResourceResponse getResourceResponse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            WebResourceModel reqResource = resourceMap.get(url);
            if (reqResource == null) {
                return null;
            }

            InputStream is = getInputStream(url);
            if (is != null) {
                // Every response is labelled UTF-8 whatever its MIME type, and its MIME type comes
                // from the manifest item.
                WebResourceResponse resource = new WebResourceResponse(reqResource.mimeType, CHARSET_UTF_8, is);
                Map<String, String> headers = new HashMap<>(8);
                // The wildcard CORS header lets pages on other origins read these locally served
                // files.
                headers.put("Access-Control-Allow-Origin", "*");
                resource.setResponseHeaders(headers);
                return resource;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C45");
        }

        return null;
    }

    /**
     * The steps run in order: the package directory must exist, then the manifest signature is
     * checked, then every resource. Returns true only when all three pass, and any exception is
     * reported as EP5C51.
     */
    public boolean init(OfflinePkgInfo offlinePkgInfo) {
        if (this.fileUtils == null || offlinePkgInfo == null) {
            return false;
        }

        try {
            String pkgPath = this.fileUtils.sourcePkgPath(offlinePkgInfo.name);
            if (!new File(pkgPath).exists()) {
                return false;
            }
            if (!verifyManifest(pkgPath)) {
                return false;
            }
            if (!verifyResources(pkgPath)) {
                return false;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C51");
            return false;
        }

        return true;
    }
}
