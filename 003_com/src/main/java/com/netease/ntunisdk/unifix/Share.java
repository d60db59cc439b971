package com.netease.ntunisdk.unifix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the parts of UniFix share in the process: the state codes told to the game and the
 * property store of the running update.
 */
public final class Share {

    private Share() {
    }

    /**
     * The code of each unifix_state_callback the game gets.
     */
    public static final class ShareCallbackCode {
        /** An update was found; the patch screen opens. */
        public static final int UPDATE_START = 0;
        /** The update is over without a new version to run (none found, skipped, failed). */
        public static final int UPDATE_FINISHED = 1;
        /** The new version is in place; the app restarts (or is installed) to run it. */
        public static final int UPDATE_SUCCESS_APK = 2;
        /** A custom update failed; errMsg is "message;tag". */
        public static final int CUSTOM_UPDATE_ERROR = 3;

        private ShareCallbackCode() {
        }
    }

    /**
     * Process-wide properties of UniFix (the server's config and what the update has found so
     * far), kept as text.
     */
    public static final class ShareFunc {
        private static final Map<String, String> props = new ConcurrentHashMap<>();

        private ShareFunc() {
        }

        public static String getPropStr(String key) {
            return props.get(key);
        }

        public static String getPropStr(String key, String def) {
            String value = props.get(key);
            return value == null ? def : value;
        }

        public static int getPropInt(String key, int def) {
            try {
                String value = props.get(key);
                return value == null ? def : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public static void setPropStr(String key, String value) {
            if (value == null) {
                props.remove(key);
            } else {
                props.put(key, value);
            }
        }

        public static void setPropInt(String key, int value) {
            props.put(key, String.valueOf(value));
        }
    }
}
