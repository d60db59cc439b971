package jaldalix.optional.cloudgame;

/**
 * Whether the app is in the foreground.
 */
public enum AppState {
    STATE_FOREGROUND,
    STATE_BACKGROUND
}
