package jaldalix.optional.cloudgame;

/**
 * Called when a view's close button is tapped.
 */
public interface CloseCallback {
    void onClose();
}
