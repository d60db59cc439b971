/*
 * Compile-time constants for this release build; PLUGIN_PACKAGE is the package name that
 * PluginLaunchActivity forwards to and the StubActivity proxies report by default.
 */
package com.bytedance.ttgame.tob.packer.cloudgame;

public final class BuildInfo {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "tob";
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.tob.packer.cloudgame";
    public static final String PLUGIN_PACKAGE = "jaldalix.plugin.cloudgame";
    public static final int VERSION_CODE = 24400;
    public static final String VERSION_NAME = "2.4.4.0";
}
