package jaldalix.optional.cloudgame;

/**
 * The owner of a channel: it names the channel to connect and hears the states the channel leaves.
 */
public interface ChannelHost {
    ChannelInfo getChannelInfo();

    void reportState(ChannelState state);
}
