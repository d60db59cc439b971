/*
 * Extends WsConnector so that each connect event, incoming message and send result first takes the
 * connector's usual path to the channel and is then repeated to a ChannelEventDispatcher.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * A connector that also dispatches every event of its sockets to the app's stream clients, by
 * channel id (ChannelEventDispatcher).
 */
public class WsDispatcher extends WsConnector {
    private final WsClient.ChannelEventListener dispatcher = new ChannelEventDispatcher();

    public WsDispatcher(Context context, WsMessageStore store) {
        super(context, store);
    }

    @Override
    protected void onConnectionStateChanged(int channelId, ConnectionState state, JSONObject extra) {
        // super runs first, so the channel records the new state and may schedule a reconnect
        // before the dispatcher hears of it. The dispatcher then gets the change twice: as a
        // ConnectEvent with the extra JSON, and as a plain state change.
        super.onConnectionStateChanged(channelId, state, extra);
        dispatcher.onReceiveConnectEvent(new ConnectEvent(channelId, state), extra);
        dispatcher.onConnectionStateChanged(channelId, state);
    }

    @Override
    protected void onMessage(WsMessage message) {
        super.onMessage(message);
        dispatcher.onReceiveMessage(message);
    }

    @Override
    protected void onSendResult(WsMessage message, boolean success) {
        super.onSendResult(message, success);
        dispatcher.onMessageSendResult(message, success);
    }
}
