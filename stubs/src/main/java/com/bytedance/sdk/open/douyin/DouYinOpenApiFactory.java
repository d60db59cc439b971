// Stand-in for the video app's open SDK: keeps the SDK config and client key, and makes the API object for an
// activity (never null).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static DouYinOpenSDKConfig sdkConfig;
    private static String clientKey;

    private DouYinOpenApiFactory() {
    }

    public static synchronized void initConfig(DouYinOpenSDKConfig config) {
        sdkConfig = config;
        if (config != null && !TextUtils.isEmpty(config.clientKey)) {
            clientKey = config.clientKey;
        }
    }

    /** @return false when the config has no client key */
    public static synchronized boolean init(DouYinOpenConfig config) {
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        clientKey = config.clientKey;
        return true;
    }

    public static synchronized DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApiImpl(activity, clientKey, sdkConfig);
    }
}
