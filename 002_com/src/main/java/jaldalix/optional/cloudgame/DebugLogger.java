/*
 * Keeps a bounded in-memory log and tells the attached observers about each change. log and
 * logThrowable both go through add, which appends the entry, notifies the observers, and then
 * drops the oldest entry once more than MAX_ENTRIES are held. The count is kept in its own atomic
 * rather than taken from the queue.
 */
package jaldalix.optional.cloudgame;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The debug log: the last MAX_ENTRIES entries, shown by the observers attached to it.
 */
public class DebugLogger {
    public static final int MAX_ENTRIES = 500;

    private final Queue<LogEntry> queue = new ConcurrentLinkedQueue<>();
    private final AtomicInteger size = new AtomicInteger();
    private final List<LogObserver> observers = new CopyOnWriteArrayList<>();

    public void log(int level, String tag, String message) {
        add(new LogEntry(level, tag, message, null));
    }

    public void logThrowable(int level, String tag, String message, Throwable throwable) {
        add(new LogEntry(level, tag, message, throwable));
    }

    private void add(LogEntry entry) {
        queue.offer(entry);
        for (LogObserver observer : observers) {
            observer.onLogAdded(entry);
        }
        // With 500 entries held, the 501st pushes the count to 501, so the oldest entry is polled
        // and onLogRemoved is sent, leaving 500. Observers hear of the add before the removal.
        if (size.incrementAndGet() > MAX_ENTRIES) {
            LogEntry oldest = queue.poll();
            if (oldest != null) {
                size.decrementAndGet();
                for (LogObserver observer : observers) {
                    observer.onLogRemoved(oldest);
                }
            }
        }
    }

    public Queue<LogEntry> getQueue() {
        return queue;
    }

    public void addObserver(LogObserver observer) {
        observers.add(observer);
        // The observer gets the live queue right after joining, so it can show the entries logged
        // before it attached.
        observer.onLogQueueAttached(queue);
    }

    public void removeObserver(LogObserver observer) {
        if (observers.remove(observer)) {
            observer.onLogQueueDetached();
        }
    }

    public void clear() {
        queue.clear();
        size.set(0);
        for (LogObserver observer : observers) {
            observer.onLogsCleared();
        }
    }
}
