package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

/**
 * What the player's video app answers to an authorization from the cloud: the authorization code
 * and the scopes it grants.
 */
public class CloudGameAuthResponse {
    private final String authCode;
    private final String grantedPermissions;

    public CloudGameAuthResponse(String authCode, String grantedPermissions) {
        this.authCode = authCode;
        this.grantedPermissions = grantedPermissions;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getGrantedPermissions() {
        return grantedPermissions;
    }

    @Override
    public String toString() {
        return "CloudGameAuthResponse{authCode=" + authCode + ", grantedPermissions=" + grantedPermissions + "}";
    }
}
