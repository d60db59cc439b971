// Stand-in for the launch-safe library (godzilla): the crash a launch strategy answers. A field left null or
// empty matches any crash; osVersion is compared with the device's API level.
package com.bytedance.platform.godzilla.launch.safe.api;

import android.os.Build;

public class CrashPortrait {
    public String processName;
    public String clazzName;
    public String methodName;
    public String threadName;
    public String detailMessage;
    public String throwableClassName;
    public String osVersion;

    /** Whether a crash of this process and thread matches every field that is set. */
    public boolean matches(Throwable crash, String crashProcess, String crashThread) {
        if (!same(processName, crashProcess) || !same(threadName, crashThread)
                || !same(osVersion, String.valueOf(Build.VERSION.SDK_INT))) {
            return false;
        }
        boolean typeFound = isEmpty(throwableClassName);
        boolean messageFound = isEmpty(detailMessage);
        boolean frameFound = isEmpty(clazzName) && isEmpty(methodName);
        for (Throwable t = crash; t != null; t = t.getCause() == t ? null : t.getCause()) {
            typeFound = typeFound || t.getClass().getName().equals(throwableClassName);
            messageFound = messageFound || (t.getMessage() != null && t.getMessage().contains(detailMessage));
            for (StackTraceElement frame : t.getStackTrace()) {
                frameFound = frameFound
                        || (same(clazzName, frame.getClassName()) && same(methodName, frame.getMethodName()));
            }
        }
        return typeFound && messageFound && frameFound;
    }

    private static boolean same(String expected, String actual) {
        return isEmpty(expected) || expected.equals(actual);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
