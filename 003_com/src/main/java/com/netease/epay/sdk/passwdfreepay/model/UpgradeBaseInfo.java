package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** What the quota upgrade guide shows: the invitation and the service's points. */
public class UpgradeBaseInfo {
    @SerializedName("inviteQuotaTitle")
    public String inviteQuotaTitle;
    @SerializedName("displayInfo")
    public List<DisplayInfo> displayInfo;

    public static class DisplayInfo {
        @SerializedName("iconUrl")
        public String iconUrl;
        @SerializedName("msg")
        public String msg;
    }
}
