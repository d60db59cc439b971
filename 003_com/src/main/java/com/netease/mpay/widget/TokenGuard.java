package com.netease.mpay.widget;

/**
 * Whether the token rules apply to a login's result (the SDK config's "token_guard").
 */
public final class TokenGuard {
    private static volatile boolean enabled;

    private TokenGuard() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
