package com.netease.epay.sdk.base.core;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The SDK's environment: test or production server, logging. The setting SERVER_PROPERTY (a
 * system property, e.g. "http://127.0.0.1:8080") points the server address at another server, such
 * as the local stand-in server: its scheme, host and port replace the address's own.
 */
public class SdkConfig {
    public static final String SERVER_PROPERTY = "race.server";
    private static final String PROD_URL = "https://epay.example/api/";
    private static final String TEST_URL = "https://epay-test.example/api/";
    public static boolean isTestEnv;
    public static boolean isLogEnable;

    public static boolean isTestUrl() {
        return isTestEnv;
    }

    /** The base address that relative request names are resolved against. */
    public static String getBaseUrl() {
        return resolve(isTestUrl() ? TEST_URL : PROD_URL);
    }

    /** The address of another of the SDK's servers, pointed by SERVER_PROPERTY as the base address is. */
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
