/*
 * Starts from a fixed seed and, for each char, multiplies by 31 and adds the char, letting
 * overflow wrap; null and "" both give the seed.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

/**
 * 64-bit string hash, for ids made from text.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static long longHashCode(String text) {
        long h = 1125899906842597L;
        if (text == null) {
            return h;
        }
        for (int i = 0; i < text.length(); i++) {
            h = 31 * h + text.charAt(i);
        }
        return h;
    }
}
