package com.netease.mpay.intent;

import com.netease.mpay.server.response.OrderInit;

/**
 * The input of a pay fragment: the order, the account that pays it and the channel it pays with.
 */
public class ChannelPayIntent {
    public final String gameId;
    public final String accountId;
    public final String orderId;
    public final OrderInit.PayChannel channel;
    public final String scene;

    public ChannelPayIntent(String gameId, String accountId, String orderId, OrderInit.PayChannel channel, String scene) {
        this.gameId = gameId;
        this.accountId = accountId;
        this.orderId = orderId;
        this.channel = channel;
        this.scene = scene;
    }
}
