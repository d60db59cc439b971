// Stand-in for the APM crash monitor (APM Insight). It catches the app's uncaught crashes and takes custom error
// reports; each report (with the config's version, channel, dynamic ids, custom data and tags) is written as one
// JSON line to files/apm_insight/reports.log instead of being uploaded.
package com.apm.insight;

import android.content.Context;
import android.util.Log;

import com.apm.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

public class MonitorCrash {
    private static final String TAG = "MonitorCrash";
    private static MonitorCrash current;

    private final Context context;
    private final Config config;
    private final Map<String, String> tags = new LinkedHashMap<>();

    private MonitorCrash(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public static MonitorCrash initSDK(Context context, Config config) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        AppLog.init(app, config.appId);
        MonitorCrash monitor = new MonitorCrash(app, config);
        synchronized (MonitorCrash.class) {
            if (current == null) {
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
                    current.report("java_crash", String.valueOf(crash.getMessage()), thread.getName(), crash);
                    if (previous != null) {
                        previous.uncaughtException(thread, crash);
                    }
                });
            }
            current = monitor;
        }
        return monitor;
    }

    public void reportCustomErr(String message, String type, Throwable throwable) {
        report("custom_err", message, type, throwable);
    }

    public synchronized void addTags(String key, String value) {
        tags.put(key, value);
    }

    private synchronized void report(String event, String message, String type, Throwable throwable) {
        try {
            JSONObject report = new JSONObject()
                    .put("event", event)
                    .put("aid", config.appId)
                    .put("message", message)
                    .put("type", type)
                    .put("stack", Log.getStackTraceString(throwable))
                    .put("version_code", config.versionCode)
                    .put("version_name", config.versionName)
                    .put("channel", config.channel)
                    .put("time", System.currentTimeMillis())
                    .put("tags", new JSONObject(tags))
                    .put("page_view_tags", new JSONObject(config.pageViewTags));
            if (config.dynamicParams != null) {
                report.put("did", config.dynamicParams.getDid()).put("user_id", config.dynamicParams.getUserId());
            }
            Map<String, String> custom = config.customData == null ? null : config.customData.getUserData();
            if (custom != null) {
                report.put("custom", new JSONObject(custom));
            }
            File dir = new File(context.getFilesDir(), "apm_insight");
            dir.mkdirs();
            try (Writer writer = new FileWriter(new File(dir, "reports.log"), true)) {
                writer.write(report.toString());
                writer.write('\n');
            }
            if (config.debugMode) {
                Log.d(TAG, report.toString());
            }
        } catch (JSONException | IOException | RuntimeException e) {
            Log.e(TAG, "report failed", e);
        }
    }

    public static class Config {
        final String appId;
        int versionCode;
        String versionName;
        String channel;
        boolean debugMode;
        IDynamicParams dynamicParams;
        ICustomData customData;
        Map<String, String> pageViewTags = new LinkedHashMap<>();

        private Config(String appId) {
            this.appId = appId;
        }

        public static Builder sdk(String appId) {
            return new Builder(new Config(appId));
        }

        /** The ids that change while the app runs, read when a report is made. */
        public interface IDynamicParams {
            String getDid();

            String getUserId();
        }

        /** The app's own data added to every report. */
        public interface ICustomData {
            Map<String, String> getUserData();
        }

        public static class Builder {
            private final Config config;

            Builder(Config config) {
                this.config = config;
            }

            // The upload token and the native-crash settings (keyWords, soList, traceDump) are taken and
            // left unused: reports stay on the device and only Java crashes are caught.
            public Builder token(String token) {
                return this;
            }

            public Builder versionCode(int versionCode) {
                config.versionCode = versionCode;
                return this;
            }

            public Builder versionName(String versionName) {
                config.versionName = versionName;
                return this;
            }

            public Builder keyWords(String... keyWords) {
                return this;
            }

            public Builder soList(String... soList) {
                return this;
            }

            public Builder traceDump(boolean traceDump) {
                return this;
            }

            public Builder channel(String channel) {
                config.channel = channel;
                return this;
            }

            public Builder debugMode(boolean debugMode) {
                config.debugMode = debugMode;
                return this;
            }

            public Builder dynamicParams(IDynamicParams dynamicParams) {
                config.dynamicParams = dynamicParams;
                return this;
            }

            public Builder customData(ICustomData customData) {
                config.customData = customData;
                return this;
            }

            public Builder pageViewTags(Map<String, String> pageViewTags) {
                config.pageViewTags = new LinkedHashMap<>(pageViewTags);
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }
}
