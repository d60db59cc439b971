/*
 * Reads the remote "CookieClearConfig" entry as a JSON array of strings. An absent key, a null
 * parse result or text that fails to parse each yield a new empty list, so callers do not receive
 * null.
 */
package com.netease.epay.sdk.base.qconfig;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;
import java.util.List;

/** Remote config "CookieClearConfig": the cookie names a former session must not leave behind. */
public class CookieClearConfig {
    public static List<String> query() {
        String json = ConfigQuery.getInstance().query("CookieClearConfig");
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            List<String> names = SdkGson.getGson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            return names == null ? new ArrayList<>() : names;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
