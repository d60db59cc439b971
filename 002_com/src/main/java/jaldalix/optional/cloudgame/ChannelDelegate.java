/*
 * Extends the channel lifecycle callbacks with a state query and an attach notification.
 */
package jaldalix.optional.cloudgame;

public interface ChannelDelegate extends ChannelLifecycle {
    ChannelState getState();

    void onAttach();
}
