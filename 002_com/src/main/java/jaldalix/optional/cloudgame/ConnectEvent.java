package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

/**
 * A connection event of a frontier channel: the channel and its new state.
 */
public class ConnectEvent {
    public int mChannelId;
    public ConnectionState mState;

    public ConnectEvent(int channelId, ConnectionState state) {
        this.mChannelId = channelId;
        this.mState = state;
    }

    @Override
    public String toString() {
        return "ConnectEvent{channelId=" + mChannelId + ", state=" + mState + "}";
    }
}
