package jaldalix.optional.cloudgame;

/**
 * A user's operation in a co-play room.
 */
public class UserOptInfo {
    private String roomId;
    private String opt;

    public String getRoomId() {
        return roomId;
    }

    public String getOpt() {
        return opt;
    }
}
