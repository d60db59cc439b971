/*
 * Adapts the SDK's IWsChannelProxy interface to a channel object of type abor. It translates
 * connect parameters, connection states and messages between the public wschannelproxy types and
 * the internal aboz, absp and abro types. connect builds the channel with a callback that converts
 * incoming events and messages before passing them to the caller's OnMessageReceiveListener.
 * sendMsg converts each outgoing message, and send results flow through mInternalMsgSendListener,
 * which converts them back for the MsgSendListener stored by setMsgSendListener. mWsChannel is the
 * shared state: sendMsg and isConnected do nothing useful before connect or after release.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.MsgSendListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.aboo;
import jaldalix.optional.cloudgame.abor;
import jaldalix.optional.cloudgame.abox;
import jaldalix.optional.cloudgame.aboz;
import jaldalix.optional.cloudgame.abpk;
import jaldalix.optional.cloudgame.abro;
import jaldalix.optional.cloudgame.absp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IWsChannelProxy的默认实现
 */
public class DefaultWsChannel implements IWsChannelProxy {
    private static final String TAG = "DefaultWsChannel";
    /**
     * Null before connect and after release; each method that uses it checks for null first.
     */
    private abor mWsChannel;
    private Context appContext;
    private aboz mInfo;
    private MsgSendListener mMsgSendListener;

    @Override
    public boolean isConnected() {
        boolean ret = false;
        if (mWsChannel != null) {
            ret = mWsChannel.isConnected();
        }
        return ret;
    }

    /**
     * Reads mMsgSendListener only when a result arrives, so a listener set after sendMsg still
     * gets that send's result. When no listener is set, the result is only logged.
     */
    private final abox mInternalMsgSendListener = new abox() {
        @Override
        public void onSendResult(abro msg, boolean success) {
            LogUtils.i(TAG, "onSendResult");
            if (mMsgSendListener != null) {
                mMsgSendListener.onSendResult(convertWsChannelMsgToWsProxyChannelMsg(msg), success);
            }
        }
    };


    @Override
    public void connect(Context context, GameSDKConnectInfo connectInfo, OnMessageReceiveListener onMessageReceiveListener) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Kept in a final local so the anonymous callback below can capture it; that callback
        // calls it without a null check.
        final OnMessageReceiveListener receiveListener = (OnMessageReceiveListener) ZeusTransformUtils.wrapperContextForParams(onMessageReceiveListener, OnMessageReceiveListener.class, "jaldalix.plugin.cloudgame");
        LogUtils.i(TAG, "connect");
        // Each GameSDKConnectInfo field is copied into the builder, and the built aboz is kept in
        // mInfo and handed to the channel below.
        mInfo = aboz.ab
                .M(connectInfo.wsChannelId)
                .N(connectInfo.fpid)
                .O(connectInfo.aid)
                .bZ(connectInfo.appKey)
                .P(connectInfo.appVersion)
                .ca(connectInfo.deviceId)
                .cb(connectInfo.installId)
                .i(connectInfo.wsChannelUrl)
                .p(connectInfo.extra)
                .q(connectInfo.headers)
                .hr();
        appContext = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.cloudgame");
        // Replaces any channel left by an earlier connect. Events from the new channel reach
        // receiveListener only after passing through the conversion methods below.
        mWsChannel = aboo.a(appContext, mInfo, new abpk() {
            @Override
            public void onReceiveConnectEvent(absp connectionState, JSONObject extraInfo) {
                receiveListener.onReceiveConnectEvent(convertConnectionStation(connectionState), extraInfo);
            }

            @Override
            public void onReceiveMsg(abro msg) {
                receiveListener.onReceiveMsg(convertWsChannelMsgToWsProxyChannelMsg(msg));
            }
        });
    }

    /**
     * Maps each listed constant by name. A value that matches none of them leaves
     * CONNECTION_UNKNOWN, and a null value makes the switch throw NullPointerException.
     */
    final ConnectionState convertConnectionStation(absp state) {
        ConnectionState ret = ConnectionState.CONNECTION_UNKNOWN;
        switch (state.yA) {
            case CONNECTED:
                ret = ConnectionState.CONNECTED;
                break;
            case CONNECTING:
                ret = ConnectionState.CONNECTING;
                break;
            case CONNECT_CLOSED:
                ret = ConnectionState.CONNECT_CLOSED;
                break;
            case CONNECT_FAILED:
                ret = ConnectionState.CONNECT_FAILED;
                break;
            case CONNECTION_UNKNOWN:
                ret = ConnectionState.CONNECTION_UNKNOWN;
                break;
        }
        return ret;
    }

    final WsProxyChannelMsg convertWsChannelMsgToWsProxyChannelMsg
            (abro msg) {
        WsProxyChannelMsg.Builder builder =
                WsProxyChannelMsg.Builder
                        .create(msg.hw())
                        .setLogId(msg.jv())
                        .setService(msg.js())
                        .setMethod(msg.jt())
                        .setPayload(msg.jz())
                        .setPayloadType(msg.jy())
                        .setPayloadEncoding(msg.jx())
                        .setSeqId(msg.ju())
                        .setReplyComponentName(msg.jA());

        // Headers arrive as a list of key/value pairs and are flattened into a map, so a repeated
        // key keeps its last value: [(k,a),(k,b)] becomes {k=b}. A null list leaves the headers
        // unset.
        List<abro.ac> headers = msg.jw();
        if (headers != null) {
            Map<String, String> map = new HashMap<>();
            for (abro.ac ac : headers) {
                ac = (abro.ac) ZeusTransformUtils.preCheckCast(ac, abro.ac.class, "jaldalix.plugin.cloudgame");
                map.put(ac.getKey(), ac.getValue());
            }
            builder.setMsgHeaders(map);
        }
        return builder.build();
    }

    private abro convertWsProxyChannelMsgToWsChannelMsg
            (WsProxyChannelMsg proxyChannelMsg) {
        abro.ab builder = abro.ab
                .ap(proxyChannelMsg.channelId)
                .I(proxyChannelMsg.logId)
                .aq(proxyChannelMsg.service)
                .ar(proxyChannelMsg.method)
                .j(proxyChannelMsg.payload)
                .cv(proxyChannelMsg.payloadType)
                .cw(proxyChannelMsg.payloadEncoding)
                .J(proxyChannelMsg.seqId)
                .e(proxyChannelMsg.replayToComponentName);

        if (proxyChannelMsg.msgHeaders != null) {
            // Entries are read as raw objects and then cast, so a key or value that is not a
            // String throws ClassCastException before the message is built. A null map adds no
            // headers.
            for (Object obj : proxyChannelMsg.msgHeaders.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) obj;
                entry = (Map.Entry<String, String>) ZeusTransformUtils.preCheckCast(entry, Map.Entry.class, "jaldalix.plugin.cloudgame");

                String key = (String) entry.getKey();
                key = (String) ZeusTransformUtils.preCheckCast(key, String.class, "jaldalix.plugin.cloudgame");

                String value = (String) entry.getValue();
                value = (String) ZeusTransformUtils.preCheckCast(value, String.class, "jaldalix.plugin.cloudgame");

                builder.S(key, value);
            }
        }
        return builder.jB();
    }


    @Override
    public void release() {
        LogUtils.i(TAG, "release");
        // A second release finds null and does nothing. Setting the field to null makes
        // isConnected return false and sendMsg do nothing until connect runs again.
        if (mWsChannel != null) {
            if (mWsChannel.isConnected()) {
                LogUtils.i(TAG, "Ws Channel is connected, and is about to disconnect.");
            }
            mWsChannel.hx();
            mWsChannel = null;
        }
    }

    @Override
    public void setMsgSendListener(MsgSendListener msgSendListener) {
        msgSendListener = (MsgSendListener) ZeusTransformUtils.wrapperContextForParams(msgSendListener, MsgSendListener.class, "jaldalix.plugin.cloudgame");
        LogUtils.i(TAG, "setMsgSendListener");
        mMsgSendListener = msgSendListener;
    }

    @Override
    public void sendMsg(WsProxyChannelMsg msg) {
        LogUtils.i(TAG, mWsChannel + " sendMsg, msg :" + msg);
        // Without a channel the message is dropped and no send result is reported to the listener.
        if (mWsChannel != null) {
            mWsChannel.a(convertWsProxyChannelMsgToWsChannelMsg(msg),
                    mInternalMsgSendListener);
        }
    }
}
