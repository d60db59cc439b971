/*
 * A singleton that records system and heap memory as one string in getMemoryInfo. sentToSentry
 * uploads that string once and then clears it. A second upload sends nothing until getMemoryInfo
 * records again.
 */
package com.netease.epay.sdk.base.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.epay.sdk.base.util.ExceptionUtil;

/** The device's memory when the SDK starts, reported once the config sync is done. */
public class MemoryMonitor {
    private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    private String memoryInfo;

    public static MemoryMonitor getInstance() {
        return INSTANCE;
    }

    public void getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Without an ActivityManager, the MemoryInfo keeps its default zero fields and the string
        // is still built.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        Runtime rt = Runtime.getRuntime();
        memoryInfo = "avail=" + info.availMem + ",total=" + info.totalMem + ",low=" + info.lowMemory
                + ",heapUsed=" + (rt.totalMemory() - rt.freeMemory()) + ",heapMax=" + rt.maxMemory();
    }

    public void sentToSentry() {
        if (memoryInfo != null) {
            ExceptionUtil.uploadSentry("EP_MEMORY", memoryInfo);
            memoryInfo = null;
        }
    }
}
