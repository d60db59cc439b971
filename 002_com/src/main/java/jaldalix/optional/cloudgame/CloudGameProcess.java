package jaldalix.optional.cloudgame;

/**
 * The process that runs a cloud game.
 */
public interface CloudGameProcess {
    void shutdown();
}
