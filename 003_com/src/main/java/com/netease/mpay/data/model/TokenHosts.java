/*
 * Builds a list of host entries from a JSON array and finds the one whose host equals a given
 * host, the first match winning.
 */
package com.netease.mpay.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The carriers' one-key token hosts: which operator a token's host belongs to, and its terms.
 */
public class TokenHosts {
    public static class Entry {
        public String host;
        public String operator;
        public String operatorUrl;
    }

    private final List<Entry> entries = new ArrayList<>();

    public TokenHosts(JSONArray list) {
        // A null array leaves the list empty, so find returns null for any host.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            Entry entry = new Entry();
            entry.host = json.optString("host");
            entry.operator = json.optString("operator");
            entry.operatorUrl = json.optString("operator_url");
            entries.add(entry);
        }
    }

    /**
     * Scans in array order and returns null when nothing matches, a null host included.
     */
    public Entry find(String host) {
        for (Entry entry : entries) {
            if (entry.host.equals(host)) {
                return entry;
            }
        }
        return null;
    }
}
