package com.bytedance.ttgame.tob.optional.aweme.api.callback;

/**
 * The game's source of the video-app auth info (IAwemeService.setDouYinAuthInfoDelegate).
 */
public interface IDouYinAuthInfoDelegate {
    /** The auth info the game holds, without asking the user. */
    void getDouYinAuthInfo(IGetDouYinAuthCallback callback);

    /** New auth info, authorizing the user again. */
    void updateDouYinAuthInfo(IGetDouYinAuthCallback callback);
}
