package com.netease.mpay.server.response;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The account server's check of a phone number: whether its owner agreed the service rules and
 * whether it has an account; checkData goes back with the login.
 */
public class MobileCheckResult {
    public final String checkData;
    public final boolean agreed;
    public final boolean registered;

    public MobileCheckResult(String checkData, boolean agreed, boolean registered) {
        this.checkData = checkData;
        this.agreed = agreed;
        this.registered = registered;
    }

    public MobileCheckResult(JSONObject data) {
        this(data.optString("check_data"), data.optBoolean("agreed"), data.optBoolean("registered"));
    }

    public static MobileCheckResult from(Bundle extras) {
        return new MobileCheckResult(extras.getString("check_data"), extras.getBoolean("agreed"), extras.getBoolean("registered"));
    }

    public void writeTo(Bundle extras) {
        extras.putString("check_data", checkData);
        extras.putBoolean("agreed", agreed);
        extras.putBoolean("registered", registered);
    }
}
