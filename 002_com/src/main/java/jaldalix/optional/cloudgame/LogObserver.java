package jaldalix.optional.cloudgame;

import java.util.Queue;

/**
 * A view of the debug log: it gets the log's queue when attached, then each change.
 */
public interface LogObserver {
    void flush();

    void onLogQueueAttached(Queue<LogEntry> logQueue);

    void onLogQueueDetached();

    void onLogAdded(LogEntry entry);

    void onLogRemoved(LogEntry entry);

    void onLogsCleared();
}
