// Stand-in for the launch-safe library (godzilla): one launch strategy, a crash portrait with the handler that
// repairs it once that crash has ended maxCount launches in a row (see LaunchSafe).
package com.bytedance.platform.godzilla.launch.safe;

import android.content.Context;

import com.bytedance.platform.godzilla.launch.safe.api.CrashHandler;
import com.bytedance.platform.godzilla.launch.safe.api.CrashPortrait;

import java.util.Arrays;

public class Strategy {
    final CrashPortrait portrait;
    final CrashHandler handler;
    final int maxCount;
    final Context context;

    public Strategy(CrashPortrait portrait, CrashHandler handler, int maxCount, Context context) {
        this.portrait = portrait;
        this.handler = handler;
        this.maxCount = maxCount;
        this.context = context;
    }

    /** Names this strategy's crash counter; the same config gives the same key on every launch. */
    String key() {
        CrashPortrait p = portrait == null ? new CrashPortrait() : portrait;
        return (handler == null ? "none" : handler.ei()) + "_" + Arrays.asList(p.processName, p.clazzName,
                p.methodName, p.threadName, p.detailMessage, p.throwableClassName, p.osVersion).hashCode();
    }

    boolean matches(Throwable crash, String process, String thread) {
        return portrait == null || portrait.matches(crash, process, thread);
    }

    void handle() {
        if (handler != null) {
            handler.ar(context);
        }
    }
}
