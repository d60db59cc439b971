package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;

import java.io.File;

/**
 * When the launch before this one started (uf_data/launch_time.info, which the loader writes at
 * the end of each launch's load): the time of a launch that crashed when this one finds it short.
 */
public final class LaunchCrashTracker {

    private LaunchCrashTracker() {
    }

    /** Wall-clock ms of the last launch, 0 when there was none. */
    public static long getLaunchCrashTime(Context ctx) {
        String text = FileUtil2.readString(new File(ctx.getDir("uf_data", Context.MODE_PRIVATE), "launch_time.info"));
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
