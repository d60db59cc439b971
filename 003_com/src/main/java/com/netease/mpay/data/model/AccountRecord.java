package com.netease.mpay.data.model;

import com.netease.mpay.data.platform.Platforms;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account that logged in on this device. A logged-out account keeps its record with no token.
 */
public class AccountRecord {
    public String id;
    public String token;
    public String name;
    public String mobile;
    public int platform;
    public boolean saved = true;
    public boolean active;
    public int tokenState;
    /** When a guest account ends (ms), 0 for never. */
    public long expireAt;

    public AccountRecord() {
    }

    public AccountRecord(JSONObject json) {
        id = json.optString("id");
        token = json.isNull("token") ? null : json.optString("token");
        name = json.optString("name");
        mobile = json.isNull("mobile") ? null : json.optString("mobile");
        platform = json.optInt("platform");
        saved = json.optBoolean("saved", true);
        active = json.optBoolean("active");
        tokenState = json.optInt("token_state");
        expireAt = json.optLong("expire_at");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("token", token).put("name", name).put("mobile", mobile)
                .put("platform", platform).put("saved", saved).put("active", active)
                .put("token_state", tokenState).put("expire_at", expireAt);
    }

    public boolean isExpired() {
        return expireAt > 0 && System.currentTimeMillis() > expireAt;
    }

    /** Guest logins are not held to the token rules. */
    public static boolean isExemptType(int loginType) {
        return loginType == Platforms.GUEST;
    }
}
