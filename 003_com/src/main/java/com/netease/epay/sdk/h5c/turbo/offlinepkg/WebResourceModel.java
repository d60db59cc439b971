package com.netease.epay.sdk.h5c.turbo.offlinepkg;

/** A resource of an offline package's manifest: its URL, file, mime type and md5 (sign). */
public class WebResourceModel {
    public String url;
    public String path;
    public String mimeType;
    public String sign;

    public WebResourceModel(String url, String path, String mimeType, String sign) {
        this.url = url;
        this.path = path;
        this.mimeType = mimeType;
        this.sign = sign;
    }
}
