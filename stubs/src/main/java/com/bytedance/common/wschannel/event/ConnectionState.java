// Stand-in for the frontier WebSocket channel SDK's connection states (com.bytedance.common.wschannel).
package com.bytedance.common.wschannel.event;

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    CONNECT_FAILED,
    CONNECT_CLOSED,
    CONNECTION_UNKNOWN
}
