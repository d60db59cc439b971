/*
 * One immutable debug log record, stamped with the wall-clock time when it is built. toString
 * joins the time, level letter, tag, message and any stack trace into one displayed line.
 */
package jaldalix.optional.cloudgame;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the debug log: when, how severe (1 verbose to 5 error), tag, message and extras (the
 * stack of a throwable).
 */
public class LogEntry {
    private static final String[] LEVEL_NAMES = {"?", "V", "D", "I", "W", "E"};

    private final long timestamp;
    private final int level;
    private final String tag;
    private final String message;
    private final Throwable extras;

    public LogEntry(int level, String tag, String message, Throwable extras) {
        this.timestamp = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.extras = extras;
    }

    public static String formatTime(long timestamp) {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // across threads. The time uses the default zone, for example 14:03:07.215.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(timestamp));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        // Levels 1 to 5 give V, D, I, W and E (4 gives W), while 0, negative levels and 6 or more
        // give ?.
        return level > 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : LEVEL_NAMES[0];
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public Object getExtras() {
        return extras;
    }

    /**
     * The lines of the throwable's stack, joined with the separator.
     */
    public String joinExtras(String separator) {
        // Trimming first drops the trailing newline, so the separator falls only between lines.
        return extras == null ? "" : Log.getStackTraceString(extras).trim().replace("\n", separator);
    }

    @Override
    public String toString() {
        return formatTime(timestamp) + " " + getLevelName() + " [" + tag + "]: " + message
                + (extras != null ? "\n" + joinExtras("\n") : "");
    }
}
