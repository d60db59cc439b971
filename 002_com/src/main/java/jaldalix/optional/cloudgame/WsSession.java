package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

/**
 * One open channel of the app and the state of its connection.
 */
public class WsSession {
    public final int channelId;
    public final ConnectionState state;

    WsSession(int channelId, ConnectionState state) {
        this.channelId = channelId;
        this.state = state;
    }

    @Override
    public String toString() {
        return "WsSession{channelId=" + channelId + ", state=" + state + "}";
    }
}
