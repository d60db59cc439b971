package jaldalix.optional.cloudgame;

/**
 * The kind of a socket's channel, by its value in a socket state.
 */
public enum ChannelType {
    DEFAULT(0),
    FRONTIER(1);

    private final int value;

    ChannelType(int value) {
        this.value = value;
    }

    /** An unknown value reads as DEFAULT. */
    public static ChannelType fromValue(int value) {
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return DEFAULT;
    }
}
