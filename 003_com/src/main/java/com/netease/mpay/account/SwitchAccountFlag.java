package com.netease.mpay.account;

/**
 * A pending request to switch to another account, taken by the next login panel.
 */
public final class SwitchAccountFlag {
    private static final SwitchAccountFlag INSTANCE = new SwitchAccountFlag();
    private volatile boolean set;

    private SwitchAccountFlag() {
    }

    public static SwitchAccountFlag getInstance() {
        return INSTANCE;
    }

    public void set(boolean value) {
        set = value;
    }

    public boolean isSet() {
        return set;
    }
}
