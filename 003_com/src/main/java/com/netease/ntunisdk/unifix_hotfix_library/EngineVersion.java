package com.netease.ntunisdk.unifix_hotfix_library;

/**
 * The engine version of the running so fix, set by the loader by reflection.
 */
public final class EngineVersion {
    public static String engineVersion;

    private EngineVersion() {
    }
}
