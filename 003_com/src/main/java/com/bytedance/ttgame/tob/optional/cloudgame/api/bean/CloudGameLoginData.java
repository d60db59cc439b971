/*
 * Immutable holder of a cloud-account login's user id, open id, access token and age type, all
 * fixed once by the constructor and read through getters.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

/**
 * What the cloud account's login answers with beside its code and message.
 */
public class CloudGameLoginData {
    private final String userId;
    private final String openId;
    private final String accessToken;
    private final int ageType;

    public CloudGameLoginData(String userId, String openId, String accessToken, int ageType) {
        this.userId = userId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.ageType = ageType;
    }

    public String getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAgeType() {
        return ageType;
    }

    @Override
    public String toString() {
        // The access token is left out of this text, so logging the object does not print it.
        return "CloudGameLoginData{userId=" + userId + ", openId=" + openId + ", ageType=" + ageType + "}";
    }
}
