/*
 * Carries one share request between JSON and typed getters: the constructor reads each field from
 * a JSONObject, obj2Json writes the same eleven keys back, and toString prints that JSON. There
 * are no setters, so the values are fixed once the object is built.
 */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game shares: the type ("TYPE_IMAGE", "TYPE_VIDEO", "TYPE_MINI_PROGRAM"), the share
 * channel number and the content. It is read from and written to JSON under the field names.
 */
public class ShareInfo {
    private String type;
    private int shareChannel;
    private String title;
    private String text;
    private String desc;
    private String image;
    private String videoUrl;
    private String shareThumb;
    private String link;
    private String tag;
    private String extJson;

    /**
     * Missing keys never leave a field null, because optString falls back to "" and optInt falls
     * back to 0. For example, JSON without shareChannel gives channel 0.
     */
    public ShareInfo(JSONObject json) {
        type = json.optString("type");
        shareChannel = json.optInt("shareChannel");
        title = json.optString("title");
        text = json.optString("text");
        desc = json.optString("desc");
        image = json.optString("image");
        videoUrl = json.optString("videoUrl");
        shareThumb = json.optString("shareThumb");
        link = json.optString("link");
        tag = json.optString("tag");
        extJson = json.optString("extJson");
    }

    /**
     * Static, so a caller can pass any instance. Every field goes in under its own name, so
     * passing the result back to the constructor gives the same values.
     */
    public static JSONObject obj2Json(ShareInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", info.type);
        json.put("shareChannel", info.shareChannel);
        json.put("title", info.title);
        json.put("text", info.text);
        json.put("desc", info.desc);
        json.put("image", info.image);
        json.put("videoUrl", info.videoUrl);
        json.put("shareThumb", info.shareThumb);
        json.put("link", info.link);
        json.put("tag", info.tag);
        json.put("extJson", info.extJson);
        return json;
    }

    public String getType() {
        return type;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareThumb() {
        return shareThumb;
    }

    public String getLink() {
        return link;
    }

    public String getTag() {
        return tag;
    }

    public String getExtJson() {
        return extJson;
    }

    @Override
    public String toString() {
        // If building the JSON fails, this falls back to Object's identity text, so toString
        // itself never throws a JSONException.
        try {
            return obj2Json(this).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
