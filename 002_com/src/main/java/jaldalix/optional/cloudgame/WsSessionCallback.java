package jaldalix.optional.cloudgame;

import java.util.Map;

/**
 * Keeps the app's sessions (open channels by id) as the channel updates them.
 */
public interface WsSessionCallback {
    void onSessionsUpdated(Map<Integer, WsSession> sessions);

    Map<Integer, WsSession> getSessions();
}
