package com.bytedance.cloudplay.gamesdk.impl.config;

/**
 * The SDK's session config: the signed-in user, the app and the device, as the auth result reports
 * them. loadConfig starts a fresh one for a new session.
 */
public final class ConfigHelper {

    public static class Config {
        public String userId;
        public long appId;
        public long deviceId;
    }

    private static volatile Config sConfig;

    private ConfigHelper() {
    }

    public static void loadConfig() {
        sConfig = new Config();
    }

    public static Config getConfig() {
        return sConfig;
    }
}
