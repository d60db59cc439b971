/*
 * Resolves the companion and the method by reflection on every call, with no cache, and returns
 * the function's result or null. A null result can mean a void function, a missing function or a
 * failure, and only the log tells them apart.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the SDK's extension functions by name. They are members of CloudExtension's companion whose
 * first parameter is the receiver; a function is picked by name, receiver type and arguments. A name
 * with no such function is logged and does nothing.
 */
public final class ReflectUtil {
    private static final String TAG = "ReflectUtil";
    private static final String EXTENSION_CLASS = "com.bytedance.cloudplay.gamesdk.impl.extension.CloudExtension";

    private ReflectUtil() {
    }

    /**
     * Calls name + "Cloud" in the cloud, name + "Local" outside it.
     */
    public static Object callExtensionFunctionInEnv(Object receiver, String name, Object... args) {
        // Example: name login calls loginCloud when the SDK runs in the cloud and loginLocal
        // otherwise.
        String suffix = ByteCloudGameSdk.inst().isRunningCloud() ? "Cloud" : "Local";
        return callExtensionFunction(receiver, name + suffix, args);
    }

    public static Object callExtensionFunction(Object receiver, String name, Object... args) {
        try {
            Object companion = Class.forName(EXTENSION_CLASS).getField("Companion").get(null);
            // getMethods returns methods in no fixed order, so when two overloads both accept the
            // arguments, which one runs is not defined.
            for (Method method : companion.getClass().getMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), receiver, args)) {
                    // Shifts the arguments one place so that the receiver fills slot 0.
                    Object[] all = new Object[args.length + 1];
                    all[0] = receiver;
                    System.arraycopy(args, 0, all, 1, args.length);
                    return method.invoke(companion, all);
                }
            }
            LogUtils.w(TAG, "no extension function " + name + " for " + receiver.getClass().getSimpleName());
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "extension function " + name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            LogUtils.e(TAG, "can't call extension function " + name, e);
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object receiver, Object[] args) {
        if (types.length != args.length + 1 || !types[0].isInstance(receiver)) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = box(types[i + 1]);
            // A null argument fits any reference parameter but never a primitive one. Otherwise
            // the boxed parameter type must accept the argument, e.g. an Integer for an int
            // parameter.
            if (args[i] == null ? types[i + 1].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps int, long, boolean, double and float to their wrapper classes and returns other types
     * unchanged.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        }
        return type;
    }
}
