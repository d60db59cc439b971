package com.netease.mpay.server.migrate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account server's offer to migrate an account: its tip and the options to choose from, each
 * with the token (week) that the login sends back for it.
 */
public class MigrateInfo {
    public static class Option {
        public final String label;
        public final String week;

        Option(JSONObject json) {
            label = json.optString("label");
            week = json.optString("week");
        }
    }

    public final String tip;
    public final List<Option> options = new ArrayList<>();

    public MigrateInfo() {
        tip = null;
    }

    public MigrateInfo(JSONObject data) {
        tip = data.optString("tip");
        JSONArray list = data.optJSONArray("options");
        for (int i = 0; list != null && i < list.length(); i++) {
            options.add(new Option(list.optJSONObject(i)));
        }
    }

    public boolean needsMigrate() {
        return !options.isEmpty();
    }
}
