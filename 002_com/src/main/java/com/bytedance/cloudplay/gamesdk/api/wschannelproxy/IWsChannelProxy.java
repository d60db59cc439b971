package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import android.content.Context;

/**
 * A WS transport that carries the SDK's frames to the open platform.
 */
public interface IWsChannelProxy {
    boolean isConnected();

    void connect(Context context, GameSDKConnectInfo connectInfo, OnMessageReceiveListener listener);

    void release();

    void setMsgSendListener(MsgSendListener listener);

    void sendMsg(WsProxyChannelMsg msg);
}
