/*
 * Declares the callbacks that WsDispatcher forwards to its ChannelEventDispatcher: incoming
 * messages, connect events, state changes and send results. WsDispatcher never calls
 * onUrlSwitched.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * The frontier client's events.
 */
public interface WsClient {
    interface ChannelEventListener {
        void onReceiveMessage(WsMessage message);

        void onUrlSwitched(String reconnectingUrl, boolean switchSucc);

        void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject extra);

        void onConnectionStateChanged(int channelId, ConnectionState connectionState);

        void onMessageSendResult(WsMessage message, boolean success);
    }
}
