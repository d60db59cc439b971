package com.bytedance.cloudplay.gamesdk.impl.utils;

/**
 * Masks personal data for logs and screens.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Keeps the first character of a name: "张三丰" gives "张**".
     */
    public static String getProtectNameStr(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.charAt(0) + repeat(name.length() - 1);
    }

    /**
     * Keeps the first 3 and last 4 characters of an id number; shorter ids are masked after the first.
     */
    public static String getProtectIdStr(String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        if (id.length() <= 7) {
            return id.charAt(0) + repeat(id.length() - 1);
        }
        return id.substring(0, 3) + repeat(id.length() - 7) + id.substring(id.length() - 4);
    }

    private static String repeat(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append('*');
        }
        return builder.toString();
    }
}
