package jaldalix.optional.cloudgame;

import android.content.Context;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connects the channel's frontier sockets (one per channel id) and sends on them; a message for a
 * channel that is not connected waits in the store until it is. Events and messages are handed to
 * the channel on its own thread.
 */
public class WsConnector {
    protected final Context context;
    private final WsMessageStore store;
    private final Map<Integer, abor> sockets = new ConcurrentHashMap<>();
    private WsChannel channel;

    public WsConnector(Context context, WsMessageStore store) {
        this.context = context;
        this.store = store;
    }

    public void setChannel(WsChannel channel) {
        this.channel = channel;
    }

    /** Opens the channel's socket, in place of one open for the same channel id. */
    void open(ChannelInfo info) {
        final int channelId = info.getChannelId();
        close(channelId);
        abor socket = new abor(frontierInfo(info), new abpk() {
            @Override
            public void onReceiveConnectEvent(final absp state, final JSONObject extraInfo) {
                channel.post(() -> {
                    if (state.yA == ConnectionState.CONNECTED) {
                        for (WsMessage waiting : store.take(channelId)) {
                            send(waiting);
                        }
                    }
                    onConnectionStateChanged(channelId, state.yA, extraInfo);
                });
            }

            @Override
            public void onReceiveMsg(final abro msg) {
                final WsMessage message = new WsMessage(msg.hw(), msg.js(), msg.jt(), msg.jy(), msg.jz());
                channel.post(() -> onMessage(message));
            }
        });
        sockets.put(channelId, socket);
        socket.connect();
    }

    void send(final WsMessage message) {
        abor socket = sockets.get(message.getChannelId());
        if (socket == null || !socket.isConnected()) {
            store.add(message);
            return;
        }
        abro frame = abro.ab.ap(message.getChannelId()).aq(message.getService()).ar(message.getMethod())
                .cv(message.getPayloadType()).j(message.getPayload()).jB();
        socket.a(frame, (msg, success) -> channel.post(() -> onSendResult(message, success)));
    }

    void close(int channelId) {
        abor socket = sockets.remove(channelId);
        if (socket != null) {
            socket.hx();
        }
    }

    void closeAll() {
        for (Integer channelId : new ArrayList<>(sockets.keySet())) {
            close(channelId);
        }
    }

    protected void onConnectionStateChanged(int channelId, ConnectionState state, JSONObject extra) {
        channel.onConnectionStateChanged(channelId, state);
    }

    protected void onMessage(WsMessage message) {
        channel.onReceive(message);
    }

    /** A message sent with a listener tells it the result. */
    protected void onSendResult(WsMessage message, boolean success) {
        if (message instanceof MessageWithListener) {
            MessageWithListener withListener = (MessageWithListener) message;
            if (withListener.getListener() != null) {
                withListener.getListener().onSendResult(withListener.getMessage(), success);
            }
        }
    }

    /** The frontier identity of the channel; its extra, a JSON object, goes into the socket's url. */
    static aboz frontierInfo(ChannelInfo info) {
        Map<String, String> extra = null;
        if (info.getExtra() != null && !info.getExtra().isEmpty()) {
            try {
                extra = JsonUtils.jsonToMap(new JSONObject(info.getExtra()));
            } catch (JSONException notJson) {
                extra = null;
            }
        }
        return aboz.ab.M(info.getChannelId()).N(info.getFpid()).O(info.getAppId()).bZ(info.getAppKey())
                .P(info.getAppVersion()).ca(info.getDeviceId()).cb(info.getInstallId()).i(info.getUrls())
                .p(extra).q(info.getHeaders()).hr();
    }
}
