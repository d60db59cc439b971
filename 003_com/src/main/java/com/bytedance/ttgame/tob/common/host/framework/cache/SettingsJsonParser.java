package com.bytedance.ttgame.tob.common.host.framework.cache;

import com.bytedance.ttgame.library.luffy.Luffy;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.google.gson.Gson;

/**
 * Reads one remote setting (a JSON text in the remote config repo) as an object.
 */
public final class SettingsJsonParser {
    private static final String TAG = "SettingsJsonParser";

    private SettingsJsonParser() {
    }

    /** The setting parsed as clazz; null when it is missing or not valid JSON of that shape. */
    public static <T> T parse(Class<T> clazz, String settingsKey) {
        String json = Luffy.getInstance().optString(settingsKey, "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (RuntimeException e) {
            ALogger.e(TAG, "setting " + settingsKey + " is not valid", e);
            return null;
        }
    }
}
