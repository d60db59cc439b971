/*
 * Fluent builder of one point: each setter writes into an insertion-ordered map and returns the
 * wrapper, and build copies the map before the subclass adds its common attributes, so a wrapper
 * can be built again without them piling up in its own map.
 */
package com.netease.epay.sdk.base.datacoll;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds one data point: category, event id, label and attributes. */
public abstract class DataPointWrapper {
    protected final Map<String, String> data = new LinkedHashMap<>();

    public DataPointWrapper category(String category) {
        data.put("category", category);
        return this;
    }

    public DataPointWrapper eventId(String eventId) {
        data.put("eventId", eventId);
        return this;
    }

    public DataPointWrapper label(String label) {
        data.put("label", label);
        return this;
    }

    public DataPointWrapper appendAttrs(String key, String value) {
        // Null keys or values are skipped, so an absent attribute leaves no entry.
        if (key != null && value != null) {
            data.put(key, value);
        }
        return this;
    }

    /** The point, with the common attributes of the wrapper added. */
    public Map<String, String> build() {
        Map<String, String> point = new LinkedHashMap<>(data);
        addCommonAttrs(point);
        return point;
    }

    protected abstract void addCommonAttrs(Map<String, String> point);
}
