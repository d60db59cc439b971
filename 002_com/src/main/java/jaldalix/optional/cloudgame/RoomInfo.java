package jaldalix.optional.cloudgame;

/**
 * A user entering or leaving a co-play room.
 */
public class RoomInfo {
    public String roomId;
    public String userId;
}
