package jaldalix.optional.cloudgame;

import android.os.SystemClock;

/**
 * Counts the channel's connections and how long they took from the channel's start, and reports
 * each as a socket state (connected).
 */
public final class ChannelMonitor {
    private static final int STATE_CONNECTED = 1;
    private static final ChannelMonitor INSTANCE = new ChannelMonitor();

    private long startTime;
    private int connectCount;
    private long totalCost;

    private ChannelMonitor() {
    }

    public static ChannelMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void onChannelStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void onChannelConnected() {
        long cost = startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
        connectCount++;
        totalCost += cost;
        MonitorHelper.reportSocketState(STATE_CONNECTED, connectCount, totalCost, cost);
    }
}
