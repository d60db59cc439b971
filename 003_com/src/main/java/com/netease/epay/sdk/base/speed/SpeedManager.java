/*
 * Keeps the latest duration per name in insertion order and logs each record with the package name
 * set by initSpeedManagerConfig; a repeated name overwrites its value but keeps its first
 * position.
 */
package com.netease.epay.sdk.base.speed;

import com.netease.epay.sdk.base.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** Page speed records of the host app: how long pages and web views take to show. */
public class SpeedManager {
    private static final SpeedManager INSTANCE = new SpeedManager();
    private final Map<String, Long> records = new LinkedHashMap<>();
    private String packageName;

    public static SpeedManager getInstance() {
        return INSTANCE;
    }

    public void initSpeedManagerConfig(String packageName) {
        this.packageName = packageName;
    }

    public synchronized void record(String name, long millis) {
        records.put(name, millis);
        LogUtil.v("speed " + packageName + " " + name + " " + millis + "ms");
    }

    public void markWebViewCreate(long before, long after) {
        // E.g. before 1000 and after 1250 records 250 under "webViewCreate".
        record("webViewCreate", after - before);
    }

    public synchronized Map<String, Long> getRecords() {
        // A copy is returned, so callers can iterate without holding the lock.
        return new LinkedHashMap<>(records);
    }
}
