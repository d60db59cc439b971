package jaldalix.optional.cloudgame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Messages waiting for their channel to connect, in the order they were sent.
 */
public class WsMessageStore {
    private final List<WsMessage> waiting = new ArrayList<>();

    public synchronized void add(WsMessage message) {
        waiting.add(message);
    }

    /** Takes out the messages of the channel. */
    public synchronized List<WsMessage> take(int channelId) {
        List<WsMessage> taken = new ArrayList<>();
        for (Iterator<WsMessage> it = waiting.iterator(); it.hasNext(); ) {
            WsMessage message = it.next();
            if (message.getChannelId() == channelId) {
                taken.add(message);
                it.remove();
            }
        }
        return taken;
    }
}
