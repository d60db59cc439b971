package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtil {
    private MapUtil() {
    }

    /**
     * A map of the key, value pairs in order, e.g. of("a", 1, "b", 2).
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keyValues) {
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The value as text, or null when absent.
     */
    public static String string(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A number (JSON numbers arrive as Double) as an int; -1 when absent or not a number.
     */
    public static int doubleToInt(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }
}
