package com.netease.mpay.data.model;

import org.json.JSONObject;

/**
 * The game's login settings, from the SDK config.
 */
public class GameConfig {
    public int accountLimit = 5;
    /** 2: a panel with one method that logs in with no input starts it at once. */
    public int autoLoginMode;
    public int panelStyle;
    public int panelLayout;
    public boolean mobileOnlyLegacy;
    public boolean closeOnSwitchLogout;
    public boolean tokenGuard;
    public String serverConfig;
    public String serviceRuleUrl;
    public String privacyRuleUrl;

    public GameConfig() {
    }

    public GameConfig(JSONObject json) {
        accountLimit = json.optInt("account_limit", accountLimit);
        autoLoginMode = json.optInt("auto_login_mode");
        panelStyle = json.optInt("panel_style");
        panelLayout = json.optInt("panel_layout");
        mobileOnlyLegacy = json.optBoolean("mobile_only_legacy");
        closeOnSwitchLogout = json.optBoolean("close_on_switch_logout");
        tokenGuard = json.optBoolean("token_guard");
        serverConfig = json.optString("server_config");
        serviceRuleUrl = json.optString("service_rule_url");
        privacyRuleUrl = json.optString("privacy_rule_url");
    }
}
