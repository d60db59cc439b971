/*
 * Builders gather a watch point's attributes in insertion order; build hands out a copy, so later
 * builder calls leave points already built unchanged.
 */
package com.netease.epay.sdk.datac.soldier;

import java.util.LinkedHashMap;
import java.util.Map;

/** A watch point: an action the SDK watches, with its error and extra attributes. */
public class Watch {

    public abstract static class Builder {
        protected final Map<String, String> data = new LinkedHashMap<>();

        public Builder action(String action) {
            data.put("action", action);
            return this;
        }

        /**
         * Extra keys share the map with the named ones, so extra("action", …) replaces the action;
         * a repeated key keeps its first place in the order.
         */
        public Builder extra(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder errorCode(String code) {
            data.put("errorCode", code);
            return this;
        }

        public Builder errorDes(String desc) {
            data.put("errorDes", desc);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(data);
        }
    }
}
