package com.netease.ntunisdk.unifix_hotfix_library.util;

/**
 * What the hotfix loader found for the so files at launch, read by reflection (SdkUniFix,
 * PostRequestHelper): whether a so fix runs, its versions, and, for a Unity project, the
 * patched so folder and version.
 */
public final class SoUpdateFlag {
    public static boolean soUpdateFlag;
    public static int soVersionCodeOld;
    public static int soVersionCode;
    public static String newSoPath;
    public static String unityProjectRunningVer;

    private SoUpdateFlag() {
    }
}
