package jaldalix.optional.cloudgame;

/**
 * The component config that a cloud game entry was made with.
 */
public class CloudGameConfig {
}
