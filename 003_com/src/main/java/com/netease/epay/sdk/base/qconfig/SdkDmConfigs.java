package com.netease.epay.sdk.base.qconfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/** The SDK's remote config: a JSON value per key. */
public class SdkDmConfigs {
    @SerializedName("configs")
    public Map<String, JsonElement> configs;
}
