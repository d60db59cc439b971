package jaldalix.optional.cloudgame;

import android.os.Handler;

/**
 * A channel of its host, which connects on request and follows the lifecycle it is told.
 */
public abstract class BaseChannel<T> implements ChannelLifecycle {
    protected final T host;

    protected BaseChannel(T host) {
        this.host = host;
    }

    /** Connects; the callback is told on the handler's thread. */
    public abstract void connect(ConnectCallback callback, Handler handler);
}
