package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/** A business the server sends to an H5 page: the controller key and the page. */
public class H5cRoute {
    @SerializedName("key")
    public String key;
    @SerializedName("url")
    public String url;
}
