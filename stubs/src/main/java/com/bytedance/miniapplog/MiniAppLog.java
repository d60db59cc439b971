// Stand-in for the mini-app analytics SDK. Nothing in this app sets that SDK up, so no device has been
// registered with it and it has no device id.
package com.bytedance.miniapplog;

public final class MiniAppLog {
    private MiniAppLog() {
    }

    /** The device id the SDK registered, or null before registration (always, here). */
    public static String getDeviceId() {
        return null;
    }
}
