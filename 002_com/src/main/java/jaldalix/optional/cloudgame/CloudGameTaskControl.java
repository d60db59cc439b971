package jaldalix.optional.cloudgame;

/**
 * Stops a cloud game, ending it whole or only its process.
 */
public interface CloudGameTaskControl {
    void stop(boolean finishCurrActivity);
}
