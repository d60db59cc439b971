/*
 * True for null or a zero-length string; whitespace counts as content.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
