// Stand-in for the launch-safe library (godzilla): the description of a known crash, as the launch-safe config
// lists it. A field left null or empty matches any crash.
package com.bytedance.platform.godzilla.common;

public class CrashPortrait {
    public String processName;
    public String clazzName;
    public String methodName;
    public String threadName;
    public String updateVersion;
    public String detailMessage;
    public String throwableClassName;
    public String osVersion;
}
