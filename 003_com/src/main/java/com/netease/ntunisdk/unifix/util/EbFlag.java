package com.netease.ntunisdk.unifix.util;

/**
 * Set when the reports should carry "eb": true.
 */
public final class EbFlag {
    public static boolean enabled;

    private EbFlag() {
    }
}
