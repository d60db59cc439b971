/*
 * Gson model of an anchor: each field is filled from the JSON key in its SerializedName, e.g.
 * "business_type" into anchorBusinessType; keys absent from the JSON leave the field null.
 */
package com.bytedance.ttgame.tob.optional.anchor.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An anchor: its business type, icon, title and content.
 */
public class Anchor {
    /**
     * Integer, not int, so a missing business_type stays null instead of 0.
     */
    @SerializedName("business_type")
    private Integer anchorBusinessType;
    @SerializedName("icon")
    private Icon anchorIcon;
    @SerializedName("title")
    private String anchorTitle;
    @SerializedName("content")
    private String anchorContent;

    public Integer getAnchorBusinessType() {
        return anchorBusinessType;
    }

    public Icon getAnchorIcon() {
        return anchorIcon;
    }

    public String getAnchorTitle() {
        return anchorTitle;
    }

    public String getAnchorContent() {
        return anchorContent;
    }

    public static class Icon {
        @SerializedName("url_list")
        private List<String> urlList;

        public List<String> getUrlList() {
            return urlList;
        }
    }

    @Override
    public String toString() {
        // Shows only the business type and title; icon and content are left out.
        return "Anchor{businessType=" + anchorBusinessType + ", title='" + anchorTitle + "'}";
    }
}
