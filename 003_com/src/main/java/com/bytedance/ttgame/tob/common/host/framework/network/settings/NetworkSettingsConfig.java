package com.bytedance.ttgame.tob.common.host.framework.network.settings;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Server addresses of the host and its plug-ins. The setting SERVER_PROPERTY (a system property,
 * e.g. "http://127.0.0.1:8080") points them at another server, such as the local stand-in server:
 * its scheme, host and port replace the address's own; path and query stay.
 */
public final class NetworkSettingsConfig {
    public static final String SERVER_PROPERTY = "race.server";
    private static final String CLOUD_DOMAIN = "https://cloudgame.example";
    private static final NetworkSettingsConfig INSTANCE = new NetworkSettingsConfig();

    public static NetworkSettingsConfig getInstance() {
        return INSTANCE;
    }

    public String getCloudDomain() {
        return resolve(CLOUD_DOMAIN);
    }

    /** The url on the server the setting names; the url itself when the setting is not set. */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri target = Uri.parse(server);
        return Uri.parse(url).buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority())
                .build().toString();
    }
}
