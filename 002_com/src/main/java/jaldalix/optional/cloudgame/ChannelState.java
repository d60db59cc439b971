package jaldalix.optional.cloudgame;

/**
 * The state of a channel's connection.
 */
public enum ChannelState {
    IDLE,
    CONNECTING,
    CONNECTED
}
