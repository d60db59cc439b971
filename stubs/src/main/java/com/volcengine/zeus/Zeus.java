// Stand-in for the plug-in host (Zeus). The plug-ins are compiled into the app, so nothing is ever downloaded;
// the host only keeps the download permission that the launch-safe strategies set per plug-in version.
package com.volcengine.zeus;

import java.util.HashMap;
import java.util.Map;

public final class Zeus {
    private static final Map<String, Boolean> ALLOW_DOWNLOAD = new HashMap<>();

    private Zeus() {
    }

    public static synchronized void setAllowDownloadPlugin(String packageName, int version, boolean allow) {
        ALLOW_DOWNLOAD.put(packageName + ":" + version, allow);
    }

    /** Whether the given plug-in version may be downloaded; allowed unless a strategy said otherwise. */
    public static synchronized boolean isAllowDownloadPlugin(String packageName, int version) {
        Boolean allow = ALLOW_DOWNLOAD.get(packageName + ":" + version);
        return allow == null || allow;
    }
}
