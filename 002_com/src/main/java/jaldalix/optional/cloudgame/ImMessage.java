package jaldalix.optional.cloudgame;

/**
 * A data-channel message: its id and its text.
 */
public class ImMessage {
    public String mid;
    public String message;

    public ImMessage(String mid, String message) {
        this.mid = mid;
        this.message = message;
    }
}
