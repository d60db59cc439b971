/*
 * Immutable pair of the video-app account's access token and open id; both are kept as given, null
 * included.
 */
package com.bytedance.ttgame.tob.optional.aweme.api.callback;

/**
 * The video-app account's access token and open id.
 */
public class DouYinAuthInfo {
    private final String accessToken;
    private final String openId;

    public DouYinAuthInfo(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getDouYinAccessToken() {
        return accessToken;
    }

    public String getDouYinOpenId() {
        return openId;
    }
}
