package jaldalix.optional.cloudgame;

import java.util.List;

/**
 * The game_start payload: the co-play rooms, whose order gives each room its index.
 */
public class GameStartInfo {
    public List<String> roomIdList;
}
