package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson with its default reading, for the WS frames: untyped numbers stay Double, as the frame readers
 * (Ack.getExtraDouble) expect.
 */
public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for null or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
