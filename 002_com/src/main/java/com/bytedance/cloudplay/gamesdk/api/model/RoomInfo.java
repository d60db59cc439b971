/*
 * Holds the cloud pod's room as Gson fills it from snake_case JSON keys. There is no constructor
 * with arguments and no setter, so values come only from deserialization. Missing keys leave ints
 * at 0 and strings null.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud pod's room: the sizes of the streamed frame and of the game, the rotation and the RTC ids.
 */
public class RoomInfo {
    /**
     * Each SerializedName key must match the JSON the room info is parsed from; a mismatch leaves
     * the field at its default with no error.
     */
    @SerializedName("frame_width")
    private int frameWidth;
    @SerializedName("frame_height")
    private int frameHeight;
    @SerializedName("game_width")
    private int gameWidth;
    @SerializedName("game_height")
    private int gameHeight;
    /**
     * Kept as the raw int from the JSON; nothing here checks its range.
     */
    @SerializedName("rotation")
    private int rotation;
    @SerializedName("rtc_app_id")
    private String rtcAppId;
    @SerializedName("rtc_room_id")
    private String rtcRoomId;
    @SerializedName("pod_user_id")
    private String podUserId;

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getGameWidth() {
        return gameWidth;
    }

    public int getGameHeight() {
        return gameHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public String getRtcAppId() {
        return rtcAppId;
    }

    public String getRtcRoomId() {
        return rtcRoomId;
    }

    public String getPodUserId() {
        return podUserId;
    }
}
