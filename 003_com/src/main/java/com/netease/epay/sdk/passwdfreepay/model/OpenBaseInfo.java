/*
 * Holds the opening guide's data as Gson maps it from the server's JSON, each field under its
 * serialized name; the amount and messages stay strings as sent.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** What the opening guide shows: the service, the order's amount, the coupon and the service's points. */
public class OpenBaseInfo {
    @SerializedName("passwdFreePayInfo")
    public PasswdFreePayInfo passwdFreePayInfo;
    @SerializedName("orderAmount")
    public String orderAmount;
    @SerializedName("couponMsg")
    public String couponMsg;
    @SerializedName("fastRefundDisplayInfo")
    public String fastRefundDisplayInfo;
    @SerializedName("passwdFreePayDisplayInfoList")
    public List<DisplayInfo> passwdFreePayDisplayInfoList;

    /**
     * One point shown about the service: an icon and a line of text, shown in list order.
     */
    public static class DisplayInfo {
        @SerializedName("iconUrl")
        public String iconUrl;
        @SerializedName("msg")
        public String msg;

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
