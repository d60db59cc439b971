package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.core.AppConfig;

/** The host app's options for the SDK's businesses (e.g. whether a paid order shows its result page). */
public class EpayHelper {
    private static AppConfig appConfig = new AppConfig.Builder().build();

    public static void initAppConfig(AppConfig config) {
        if (config != null) {
            appConfig = config;
        }
    }

    public static AppConfig getAppConfig() {
        return appConfig;
    }
}
