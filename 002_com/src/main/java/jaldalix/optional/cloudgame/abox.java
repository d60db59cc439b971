package jaldalix.optional.cloudgame;

/**
 * Result of sending one message on the frontier channel.
 */
public interface abox {
    void onSendResult(abro msg, boolean success);
}
