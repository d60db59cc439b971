package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.bytedance.common.wschannel.event.ConnectionState;

import java.util.List;

/**
 * A subscriber of the WS channel: it names its routers (events) and the instructions it takes, and
 * gets the commands, the acks of its requests and the channel's state changes.
 */
public interface WsChannelListener {
    List<String> listenEvents();

    boolean wantReceiveInst(String inst);

    void onMessageReceiveCmd(WsChannelCmd cmd);

    void onMessageReceiveAck(Ack ack);

    void onWsChannelStateChange(ConnectionState state, int code, ConnectionState prevState);

    /**
     * True when this listener answers the command itself; otherwise the channel acks it.
     */
    boolean replyAckBySelf(WsChannelCmd cmd);
}
