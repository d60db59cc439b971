package com.netease.mpay.server.response;

import org.json.JSONObject;

/**
 * The check of a number for the second kind of phone login, which names its own service rules.
 */
public class Mobile2CheckResult extends MobileCheckResult {
    public final String ruleUrl;

    public Mobile2CheckResult(JSONObject data) {
        super(data);
        ruleUrl = data.optString("rule_url");
    }
}
