package com.netease.epay.sdk.model;

import com.google.gson.annotations.SerializedName;

/** What the session's short password is encoded with. */
public class ShortPwdEncodeFactor {
    @SerializedName("encodeFactor")
    public String encodeFactor;
    @SerializedName("encodeVersion")
    public String encodeVersion;
}
