package com.netease.mpay.pay.selector.model;

import com.netease.mpay.data.model.AccountRecord;
import com.netease.mpay.data.model.GameConfig;
import com.netease.mpay.intent.PayOrderIntent;

/**
 * What a channel list needs to pay a channel in the list itself: the order, the SDK config, the
 * account and the game's request.
 */
public class ChannelStyle {
    public static final ChannelStyle DEFAULT = new ChannelStyle();

    public String orderId;
    public GameConfig config;
    public AccountRecord account;
    public PayOrderIntent.RequestInfo requestInfo;
}
