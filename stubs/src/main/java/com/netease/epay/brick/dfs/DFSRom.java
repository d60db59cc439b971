// Stands in for the payment SDK's device-fingerprint library (brick dfs): its settings (SDK
// version, debug, lite mode), kept for the fingerprint client.
package com.netease.epay.brick.dfs;

public final class DFSRom {
    private static Config config = new Config();

    private DFSRom() {
    }

    public static void init(Config c) {
        config = c == null ? new Config() : c;
    }

    static Config config() {
        return config;
    }

    public static class Config {
        String sdkVersion;
        boolean debug;
        boolean lite;

        public Config setSdkVersion(String version) {
            sdkVersion = version;
            return this;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config useLite(boolean lite) {
            this.lite = lite;
            return this;
        }
    }
}
