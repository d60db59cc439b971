package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

/**
 * An event of the channel: a channel's connection state changed, a message came in, or the app's
 * state changed.
 */
public class WsEvent {
    public static final int TYPE_CONNECTION = 0;
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_APP_STATE = 2;

    public final int type;
    public final int channelId;
    public final ConnectionState state;
    public final WsMessage message;
    public final int appState;

    WsEvent(int type, int channelId, ConnectionState state, WsMessage message, int appState) {
        this.type = type;
        this.channelId = channelId;
        this.state = state;
        this.message = message;
        this.appState = appState;
    }

    @Override
    public String toString() {
        return "WsEvent{type=" + type + ", channelId=" + channelId + ", state=" + state + ", message=" + message
                + ", appState=" + appState + "}";
    }
}
