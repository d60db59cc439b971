package jaldalix.optional.cloudgame;

/**
 * Keeps the log entries at or above a level; a change of level makes the observer rebuild its list.
 */
public class LogFilter {
    private volatile int minLevel;
    private LogObserver observer;

    public LogFilter(int minLevel) {
        this.minLevel = minLevel;
    }

    public boolean accept(LogEntry entry) {
        return entry.getLevel() >= minLevel;
    }

    public void setObserver(LogObserver observer) {
        this.observer = observer;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int level) {
        this.minLevel = level;
        if (observer != null) {
            observer.flush();
        }
    }
}
