/*
 * Holds one shared default Gson instance for the SDK's JSON conversions.
 */
package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;

public class SdkGson {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
