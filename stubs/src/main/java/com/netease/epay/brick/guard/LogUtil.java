// Stands in for the payment SDK's guard library (brick guard): its log switches.
package com.netease.epay.brick.guard;

public final class LogUtil {
    private static boolean debug;
    private static boolean open;

    private LogUtil() {
    }

    public static void DEBUG_LOG() {
        debug = true;
    }

    public static void openLog() {
        open = true;
    }

}
