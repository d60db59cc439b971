package com.netease.mobile.link;

import android.os.Bundle;
import android.text.TextUtils;

/** The process-wide state of the link flows: the game, the account and what the server said. */
public final class LinkSession {
    private static final LinkSession INSTANCE = new LinkSession();

    public static LinkSession getInstance() {
        return INSTANCE;
    }

    public String gameId;
    public String ydBusinessId;
    public String appChannel;
    public String loginChannel;

    public LinkAccount account;
    // 状态查询成功后为true
    public boolean loggedIn;
    /** Set by the caller to turn the next close into onCancel. */
    public boolean cancelled;
    public boolean configLoaded;
    public ConfigData config;
    public GuideDelegate guideDelegate = GuideDelegate.UNBOUND_ONLY;
    public YdClient ydClient = new YdClient();

    private LinkSession() {
    }

    public YdClient getYdClient() {
        return ydClient;
    }

    public boolean isYdEnabled() {
        return config != null && config.ydEnabled && !TextUtils.isEmpty(ydBusinessId);
    }

    /** 0 a verified mobile is bound, 2 the bound one must be verified again, 1 none is bound. */
    public int linkResult() {
        if (account == null || TextUtils.isEmpty(account.linkMobile)) {
            return 1;
        }
        return account.needReverify ? 2 : 0;
    }

    /** Rebuilds the session from the keys MobileLinkActivity.onSaveInstanceState writes. */
    public void restoreInstanceState(Bundle state) {
        if (state == null) {
            return;
        }
        gameId = state.getString("game_id");
        ydBusinessId = state.getString("yd_business_id");
        appChannel = state.getString("app_channel");
        loginChannel = state.getString("login_channel");
        if (!state.containsKey("uid")) {
            account = null;
            return;
        }
        LinkAccount restored = new LinkAccount();
        restored.uid = state.getString("uid");
        restored.token = state.getString("token");
        restored.ticket = state.getString("ticket");
        restored.mpayTicket = state.getBoolean("is_mpay_ticket");
        restored.loginType = state.getInt("login_type");
        restored.bindStatus = state.getInt("bind_status");
        restored.linkMobile = state.getString("link_mobile");
        restored.inputedLinkMobile = state.getString("inputed_link_mobile");
        restored.historyMobile = state.getString("history_mobile");
        restored.ydPhoneType = state.getString("yd_phone_type");
        restored.ydPreNum = state.getString("yd_pre_num");
        restored.updateTicket = state.getString("update_ticket");
        restored.needReverify = state.getBoolean("need_reverify");
        account = restored;
    }
}
