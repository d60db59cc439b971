package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * The game account to log the cloud account in with: its user id and the game code that the
 * game's server issued for it.
 */
public class CloudGameLoginInfo {
    public final String userId;
    public final String gameCode;

    public CloudGameLoginInfo(String userId, String gameCode) {
        this.userId = userId;
        this.gameCode = gameCode;
    }
}
