/*
 * Info files are read whole into a String, and each value lookup parses that text as a JSON object
 * again. A file that can't be read comes back as "", which the lookups treat as bad JSON and
 * answer with the caller's default. The short-named methods only forward to these.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads UniFix's info files (JSON text) and their values.
 */
public class ConfigUtils {

    /** The applied patch's config (unifixApkConfig.info in the UniFix directory), or "". */
    public static String getConfigInfo(Context ctx) {
        return readFileContent(UniFixUtils.getDir(ctx) + File.separator + "unifixApkConfig.info");
    }

    public static String readConfig(Context ctx) {
        return getConfigInfo(ctx);
    }

    /** Whether unifixApplication.info (what the hotfix loader found at launch) exists. */
    public static boolean hasApplicationInfo(Context ctx) {
        return new File(UniFixUtils.getDir(ctx), "unifixApplication.info").exists();
    }

    public static String readFile(String path) {
        return readFileContent(path);
    }

    public static int getInt(String key, String json, int def) {
        return getIntValue(key, json, def);
    }

    public static String getString(String key, String json, String def) {
        return getStringValue(key, json, def);
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFileContent(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns 0 or -1. The bytes are decoded as UTF-8 only at the end, so
            // a multi-byte character split across two buffers stays whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static int getIntValue(String key, String json, int def) {
        try {
            // optInt also accepts a number given as text, e.g. "5" gives 5. A missing key or a
            // value that isn't a number gives def.
            return new JSONObject(json).optInt(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getStringValue(String key, String json, String def) {
        try {
            return new JSONObject(json).optString(key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
