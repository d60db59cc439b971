package jaldalix.optional.cloudgame;

/**
 * How a channel's connect ended.
 */
public interface ConnectCallback {
    void onSuccess();

    void onFailure();
}
