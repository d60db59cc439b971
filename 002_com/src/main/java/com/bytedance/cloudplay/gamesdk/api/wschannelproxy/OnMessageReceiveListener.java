/*
 * Callback for a WS transport: connection state changes with their JSON details, and incoming
 * frames.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import org.json.JSONObject;

public interface OnMessageReceiveListener {
    void onReceiveConnectEvent(ConnectionState state, JSONObject connectJson);

    void onReceiveMsg(WsProxyChannelMsg msg);
}
