package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.util.SdkGson;

import java.util.ArrayList;

/** The offers that may keep a user who leaves adding a card; toString() is the JSON array of them. */
public class QueryRetentionInfos {
    @SerializedName("retentionInfos")
    public ArrayList<RetentionInfo> retentionInfos;

    @Override
    public String toString() {
        return SdkGson.getGson().toJson(retentionInfos == null ? new ArrayList<RetentionInfo>() : retentionInfos);
    }

    /** One offer: its title (the coupon in it highlighted), its text and its way (ADD_CARD, USE_COUPON, QUERY_CARD). */
    public static class RetentionInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("couponDesc")
        public String couponDesc;
        @SerializedName("content")
        public String content;
        @SerializedName("way")
        public String way;

        /** The title; a coupon in it is marked red (HTML). */
        public String getTitle() {
            String text = title == null ? "" : title;
            if (!TextUtils.isEmpty(couponDesc) && text.contains(couponDesc)) {
                return text.replace(couponDesc, "<font color=\"#FF5722\">" + couponDesc + "</font>");
            }
            return text;
        }

        /** The action's label. */
        public String getWayContent() {
            if ("ADD_CARD".equals(way)) {
                return "免输卡号添加";
            } else if ("USE_COUPON".equals(way)) {
                return "继续添加";
            } else if ("QUERY_CARD".equals(way)) {
                return "查看卡号";
            }
            return "";
        }
    }
}
