package com.netease.mpay.data.platform;

/**
 * The login platforms (an account's login type).
 */
public final class Platforms {
    public static final int ACCOUNT = 1;
    public static final int GUEST = 2;
    public static final int MOBILE = 7;
    public static final int MOBILE2 = 14;
    public static final int DOUYIN = 24;
    /** The panel's login through the cloud the game runs in (MPayBridge), no account platform of its own. */
    public static final int BRIDGE = 10002;

    private Platforms() {
    }

    /** The platforms that log in with no input, so a panel with nothing else may start them at once. */
    public static boolean supportsAutoLogin(int platform) {
        return platform == GUEST || platform == DOUYIN;
    }
}
