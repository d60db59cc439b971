package jaldalix.optional.cloudgame;

import android.content.Context;

import osdk.okhttp3.Response;

/**
 * Retries a connection with a delay that doubles from 1 s up to 60 s; reset starts again at 1 s.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    static final long BASE_DELAY = 1000;
    static final long MAX_DELAY = 60_000;

    private long currentDelay;

    public DefaultRetryPolicy(Context context) {
    }

    public long nextRetryDelay() {
        currentDelay = currentDelay == 0 ? BASE_DELAY : Math.min(currentDelay * 2, MAX_DELAY);
        return currentDelay;
    }

    @Override
    public long nextDelay(Response response) {
        return nextRetryDelay();
    }

    @Override
    public long currentDelay() {
        return currentDelay;
    }

    @Override
    public void reset() {
        currentDelay = 0;
    }
}
