package jaldalix.optional.cloudgame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's stream clients by channel id.
 */
public final class ChannelManager {
    private static final Map<Integer, StreamClient> CLIENTS = new ConcurrentHashMap<>();

    private ChannelManager() {
    }

    public static void register(int channelId, StreamClient client) {
        CLIENTS.put(channelId, client);
    }

    /** null when no client is registered for the channel. */
    public static StreamClient getClient(int channelId) {
        return CLIENTS.get(channelId);
    }
}
