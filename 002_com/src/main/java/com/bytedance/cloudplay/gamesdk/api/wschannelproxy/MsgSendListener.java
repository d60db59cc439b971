/*
 * Callback reporting, for a given frame, whether sending it succeeded.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

public interface MsgSendListener {
    void onSendResult(WsProxyChannelMsg msg, boolean success);
}
