/*
 * Gson model of one package entry in the update-check response; usable tells whether its switch
 * value is "Y".
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 离线包更新接口响应中的离线包模型
 */
public class OfflinePkgModel implements Serializable {

    @SerializedName("enableSwitch")
    public String switchStatus;
    @SerializedName("packageId")
    public String id;
    @SerializedName("packageName")
    public String name;
    @SerializedName("version")
    public int version;
    @SerializedName("url")
    public String url;
    @SerializedName("md5")
    public String md5;
    @SerializedName("patchUrl")
    public String patchUrl;
    @SerializedName("patchMd5")
    public String patchMd5;

    /**
     * These have no annotation, so Gson maps them by their field names.
     */
    public String originUrl;
    public String originMd5;

    public boolean usable() {
        // The comparison ignores case, so "y" also counts, while a null or missing switch gives
        // false.
        return "Y".equalsIgnoreCase(switchStatus);
    }
}
