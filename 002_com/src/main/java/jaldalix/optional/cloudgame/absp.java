package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

/**
 * A connection event of the frontier channel: its state (yA).
 */
public class absp {
    public final ConnectionState yA;

    public absp(ConnectionState state) {
        this.yA = state;
    }
}
