/*
 * Routes WebSocket channel callbacks to the StreamClient registered for each event's channel id,
 * which is looked up through ChannelManager on every call. Message, connect-event, state-change
 * and send-result callbacks each find the client and forward the event, and an event for a channel
 * with no client is silently dropped; URL switch notices are ignored.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * 通道事件分发
 * 用于统一分发通道事件，按通道 id 转发给对应的客户端
 */
public final class ChannelEventDispatcher implements WsClient.ChannelEventListener {
    @Override
    public void onReceiveMessage(WsMessage message) {
        // A null message has no channel id to route by, so it is dropped before any lookup.
        if (message == null) {
            return;
        }

        StreamClient streamClient = ChannelManager.getClient(message.getChannelId());
        if (streamClient != null) {
            streamClient.onReceiveMessage(message);
        }
    }

    @Override
    public void onUrlSwitched(String reconnectingUrl, boolean switchSucc) {
    }

    @Override
    public void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject extra) {
        if (connectEvent == null) {
            return;
        }

        StreamClient streamClient = ChannelManager.getClient(connectEvent.mChannelId);
        if (streamClient != null) {
            streamClient.onReceiveConnectEvent(connectEvent, extra);
        }
    }

    @Override
    public void onConnectionStateChanged(int channelId, ConnectionState connectionState) {
        // State changes arrive with only a channel id, so the client receives just the new state.
        StreamClient streamClient = ChannelManager.getClient(channelId);
        if (streamClient != null) {
            streamClient.onConnectionStateChanged(connectionState);
        }
    }

    @Override
    public void onMessageSendResult(WsMessage message, boolean success) {
        StreamClient streamClient = ChannelManager.getClient(message.getChannelId());
        if (streamClient != null) {
            streamClient.onMessageSendResult(message, success);
        }
    }
}
