package com.netease.ntunisdk.unifix.util;

/**
 * Whether the UiKit library (the game's own dialog and progress views) is in the app.
 */
public final class UiKitSupport {
    static final String DIALOG_CLASS = "com.netease.ntunisdk.uikit.UiKitDialog";
    static final String PROGRESS_CLASS = "com.netease.ntunisdk.uikit.UiKitProgress";

    private UiKitSupport() {
    }

    public static boolean isSupported() {
        try {
            Class.forName(PROGRESS_CLASS);
            Class.forName(DIALOG_CLASS);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
