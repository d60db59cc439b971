// Stand-in for the crash reporting SDK: keeps the conditions (key/value pairs) that its crash
// reports would carry; there is no native crash catching or upload here.
package com.netease.androidcrashhandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NTCrashHunterKit {
    private static final NTCrashHunterKit INSTANCE = new NTCrashHunterKit();
    private final Map<String, String> conditions = new ConcurrentHashMap<>();

    public static NTCrashHunterKit sharedKit() {
        return INSTANCE;
    }

    /** Binds key to value for the reports; a null key or value is left out. */
    public void safelyBindCondition(String key, String value) {
        if (key != null && value != null) {
            conditions.put(key, value);
        }
    }
}
