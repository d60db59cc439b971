package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The package manager as the app sees it after a so fix: every call goes to the original, and
 * the app's own ApplicationInfo (also inside a PackageInfo) names the fixed so folder.
 */
public class PackageManagerHandler implements InvocationHandler {
    private final Object origin;
    private final String packageName;
    private final String soPath;

    public PackageManagerHandler(Object origin, String packageName, String soPath) {
        this.origin = origin;
        this.packageName = packageName;
        this.soPath = soPath;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (origin == null) {
            throw new IllegalStateException("no package manager");
        }
        Object result;
        try {
            result = method.invoke(origin, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        ApplicationInfo info = result instanceof PackageInfo ? ((PackageInfo) result).applicationInfo
                : result instanceof ApplicationInfo ? (ApplicationInfo) result : null;
        if (info != null && packageName.equals(info.packageName)) {
            info.nativeLibraryDir = soPath;
        }
        return result;
    }
}
