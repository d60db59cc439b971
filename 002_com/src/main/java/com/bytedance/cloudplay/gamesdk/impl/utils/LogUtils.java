/*
 * Forwards each level straight to the DebugTool method of the same name and adds nothing of its
 * own.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;

/**
 * The SDK's log: Logcat plus the debug tool's log list.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void v(String tag, String msg) {
        DebugTool.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        DebugTool.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        DebugTool.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        DebugTool.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        DebugTool.e(tag, msg);
    }

    /**
     * Passes the throwable through with the tag and message, so its stack trace is logged
     * alongside them.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        DebugTool.e(tag, msg, throwable);
    }
}
