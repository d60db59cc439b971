// Stand-in for the APM analytics log (AppLog): one instance per app id, created when the crash monitor starts
// (MonitorCrash.initSDK). Device registration is local: the device id is made once and kept in the app's
// preferences.
package com.apm.applog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppLog {
    private static final Map<String, AppLog> INSTANCES = new HashMap<>();

    private final String did;

    private AppLog(String did) {
        this.did = did;
    }

    /** The instance started for appId, or null when none has been started. */
    public static synchronized AppLog getInstance(String appId) {
        return INSTANCES.get(appId);
    }

    /** Starts the instance for appId, registering this device on first use. */
    public static synchronized AppLog init(Context context, String appId) {
        AppLog appLog = INSTANCES.get(appId);
        if (appLog == null) {
            SharedPreferences prefs = context.getSharedPreferences("apm_applog", Context.MODE_PRIVATE);
            String did = prefs.getString("did", null);
            if (did == null) {
                did = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
                prefs.edit().putString("did", did).apply();
            }
            appLog = new AppLog(did);
            INSTANCES.put(appId, appLog);
        }
        return appLog;
    }

    public String getDid() {
        return did;
    }
}
