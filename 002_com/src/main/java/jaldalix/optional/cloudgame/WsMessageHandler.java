package jaldalix.optional.cloudgame;

import android.content.Context;

import com.bytedance.common.utility.collection.WeakHandler;

/**
 * Hands each message that the channel receives to its handler (what WHAT_RECEIVE, the message as
 * obj).
 */
public class WsMessageHandler {
    public static final int WHAT_RECEIVE = 1;

    private final WeakHandler handler;

    public WsMessageHandler(Context context, WeakHandler handler) {
        this.handler = handler;
    }

    void handle(WsMessage message) {
        handler.obtainMessage(WHAT_RECEIVE, message).sendToTarget();
    }
}
