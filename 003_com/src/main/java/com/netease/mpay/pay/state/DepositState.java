package com.netease.mpay.pay.state;

/**
 * Whether the e-card deposit page is in front.
 */
public final class DepositState {
    private static volatile boolean active;

    private DepositState() {
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static boolean isActive() {
        return active;
    }
}
