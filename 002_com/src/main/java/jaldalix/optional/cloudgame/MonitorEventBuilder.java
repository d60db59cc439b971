/*
 * Collects one monitor event under a name in three JSON objects: categories, metrics and extras.
 * The chained put methods all return the same builder, so calls can be strung together, and flush
 * hands the name and the three objects to MonitorHelper. Putting the same key twice into one group
 * keeps the last value.
 */
package jaldalix.optional.cloudgame;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One monitor event: categories (dimensions), metrics (measures) and extras, sent on flush.
 */
public final class MonitorEventBuilder {
    private final String name;
    private final JSONObject category = new JSONObject();
    private final JSONObject metric = new JSONObject();
    private final JSONObject extra = new JSONObject();

    private MonitorEventBuilder(String name) {
        this.name = name;
    }

    public static MonitorEventBuilder create(String name) {
        return new MonitorEventBuilder(name);
    }

    /**
     * Adds each entry as a category.
     */
    public MonitorEventBuilder putAll(Map<String, String> params) {
        // Map entries always land in the category group; metrics and extras have to be added one
        // by one.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            putCategory(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public MonitorEventBuilder putCategory(String key, Object value) {
        put(category, key, value);
        return this;
    }

    public MonitorEventBuilder putMetric(String key, Object value) {
        put(metric, key, value);
        return this;
    }

    public MonitorEventBuilder putExtra(String key, Object value) {
        put(extra, key, value);
        return this;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            // JSONObject.wrap turns collections, maps and arrays into JSON types before they are
            // stored.
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException ignore) {
            // a NaN or infinite metric is left out
        }
    }

    /**
     * flush does not reset the builder, so calling it again sends the same accumulated values once
     * more.
     */
    public void flush() {
        MonitorHelper.getInstance().monitorEvent(name, category, metric, extra);
    }
}
