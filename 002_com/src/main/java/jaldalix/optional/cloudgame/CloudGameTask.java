package jaldalix.optional.cloudgame;

/**
 * A cloud game that can be dropped: abort ends it and removes what it left on disk.
 */
public interface CloudGameTask {
    void abort();
}
