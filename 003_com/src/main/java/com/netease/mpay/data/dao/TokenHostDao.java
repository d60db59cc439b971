/*
 * Turns the token_hosts array of the stored SDK config into a TokenHosts lookup, reading it afresh
 * on each load.
 */
package com.netease.mpay.data.dao;

import android.content.Context;

import com.netease.mpay.data.LoginDataStore;
import com.netease.mpay.data.model.TokenHosts;

/**
 * Reads the one-key token hosts of the SDK config.
 */
public class TokenHostDao {
    private final Context context;

    public TokenHostDao(Context context) {
        this.context = context;
    }

    public TokenHosts load() {
        // A missing array arrives as null, which gives an empty lookup.
        return new TokenHosts(LoginDataStore.readConfig(context).optJSONArray("token_hosts"));
    }
}
