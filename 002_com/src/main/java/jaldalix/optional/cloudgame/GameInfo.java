package jaldalix.optional.cloudgame;

/**
 * The game of a pod session.
 */
public class GameInfo {
}
