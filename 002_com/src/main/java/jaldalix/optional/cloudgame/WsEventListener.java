package jaldalix.optional.cloudgame;

/**
 * Hears the channel's events; decides whether a closed channel connects again.
 */
public interface WsEventListener {
    void onReset();

    void onEvent(WsEvent event);

    boolean shouldReconnect();
}
