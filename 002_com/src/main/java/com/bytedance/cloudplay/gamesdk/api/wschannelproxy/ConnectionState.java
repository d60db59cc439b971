package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

/**
 * States of the WS channel. The order counts: states up to CONNECTING mean a connection is under way.
 */
public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    CONNECT_CLOSED,
    CONNECT_FAILED,
    CONNECTION_UNKNOWN
}
