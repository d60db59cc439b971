package jaldalix.optional.cloudgame;

/**
 * Told when its owner is reset.
 */
public interface Lifecycle {
    void onReset();
}
