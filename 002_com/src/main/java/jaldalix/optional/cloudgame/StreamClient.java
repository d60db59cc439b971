package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * The app's end of one frontier channel (by channel id, see ChannelManager): its messages, connect
 * events, connection states and send results.
 */
public interface StreamClient {
    void onReceiveMessage(WsMessage message);

    void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject extra);

    void onConnectionStateChanged(ConnectionState connectionState);

    void onMessageSendResult(WsMessage message, boolean success);
}
