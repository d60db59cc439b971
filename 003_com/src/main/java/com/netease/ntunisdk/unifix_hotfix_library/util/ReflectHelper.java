package com.netease.ntunisdk.unifix_hotfix_library.util;

/**
 * Reads and writes fields of a class named by text (target null for a static field).
 */
public final class ReflectHelper {

    private ReflectHelper() {
    }

    public static Object getField(String className, Object target, String field) throws Exception {
        return ShareReflectUtil.findField(Class.forName(className), field).get(target);
    }

    public static void setField(String className, String field, Object target, Object value) throws Exception {
        ShareReflectUtil.findField(Class.forName(className), field).set(target, value);
    }
}
