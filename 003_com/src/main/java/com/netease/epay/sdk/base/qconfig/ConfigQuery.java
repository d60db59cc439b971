package com.netease.epay.sdk.base.qconfig;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's remote config (server "query_sdk_config.htm"): kept in the settings, so the last one
 * synced serves from the start (preInit) until the next sync.
 */
public class ConfigQuery {
    private static final String SP_KEY = "epaysdk_qconfig";
    private static final ConfigQuery INSTANCE = new ConfigQuery();
    private final Map<String, JsonElement> configs = new HashMap<>();
    private Context context;

    public static ConfigQuery getInstance() {
        return INSTANCE;
    }

    /** Loads the config kept from the last sync; needs the context a sync brought (none yet: empty). */
    public void preInit() {
        if (context != null) {
            load(SharedPreferencesUtil.readString(context, SP_KEY, null));
        }
    }

    private synchronized void load(String json) {
        if (json == null) {
            return;
        }
        SdkDmConfigs cfgs = SdkGson.getGson().fromJson(json, SdkDmConfigs.class);
        configs.clear();
        if (cfgs != null && cfgs.configs != null) {
            configs.putAll(cfgs.configs);
        }
    }

    /** Fetches the config and keeps it; the callback hears a success. */
    public void sync(Context context, JSONObject params, final ISyncCallBack callBack) {
        this.context = context.getApplicationContext();
        preInit();
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("query_sdk_config.htm", () -> params, false, activity, new NetCallback<SdkDmConfigs>() {
            @Override
            public void success(FragmentActivity act, SdkDmConfigs cfgs) {
                if (cfgs == null) {
                    cfgs = new SdkDmConfigs();
                }
                String json = SdkGson.getGson().toJson(cfgs);
                SharedPreferencesUtil.writeString(ConfigQuery.this.context, SP_KEY, json);
                load(json);
                if (callBack != null) {
                    callBack.success(cfgs);
                }
            }

            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
            }
        }, 0);
    }

    /** The config of the key as its JSON text, or null. */
    public synchronized String query(String key) {
        JsonElement value = configs.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The config of the key read into the default's class; the default when there is none. */
    public Object queryCfg(String key, Object defaultValue) {
        String json = query(key);
        if (json == null || defaultValue == null) {
            return json == null ? defaultValue : json;
        }
        try {
            Object value = SdkGson.getGson().fromJson(json, defaultValue.getClass());
            return value == null ? defaultValue : value;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
