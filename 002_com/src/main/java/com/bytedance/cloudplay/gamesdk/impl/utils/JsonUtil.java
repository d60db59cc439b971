/*
 * Wraps org.json so that values can be added in a chain, and a rejected value is logged instead of
 * thrown.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds a JSONObject without checked exceptions: JsonUtil.make().put("a", 1).build().
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static Builder make() {
        return new Builder();
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                // wrap first turns maps, collections and arrays into JSON types. A failing put
                // only logs a warning, so that key is absent from the result.
                json.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                LogUtils.w("JsonUtil", "put " + key + ": " + e.getMessage());
            }
            return this;
        }

        public Builder putAll(Map<String, ?> map) {
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Returns the builder's own object, not a copy, so later puts on this builder still change
         * it.
         */
        public JSONObject build() {
            return json;
        }
    }
}
