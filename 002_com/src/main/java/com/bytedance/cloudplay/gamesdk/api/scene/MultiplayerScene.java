/*
 * Contract for co-play, where several calls and callbacks address a room by an integer roomIndex.
 * Because the scene is typed on plain Scene.Listener, setSceneListener accepts any listener. An
 * implementation must cast it to SceneListener to deliver these events.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import org.json.JSONException;

import java.util.List;

/**
 * Co-play: several players' rooms rendered into the game, their events and custom messages.
 */
public interface MultiplayerScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "MultiplayerScene";

    boolean init(int width, int height);

    void release();

    void updateTexture(int roomIndex, int textureId);

    void queryRoomInfo(int roomIndex);

    /**
     * Declared to throw the checked JSONException, so every caller must catch or rethrow it.
     */
    void setAudioEnabled(int roomIndex, boolean isEnable) throws JSONException;

    void destroyRoom();

    void sendPodQuit();

    /**
     * Returns a String, while onSendCustomMessageResult and onReceiveCustomMessage both carry a
     * String messageId.
     */
    String sendCustomMessage(int roomIndex, String message);

    void sendFocusEvent(int roomIndex, InputEventRequest request);

    interface SceneListener extends Listener {
        void onSendCustomMessageResult(Result result, String messageId);

        void onReceiveCustomMessage(int roomIndex, String messageId, String message);

        void onGameStart(List<String> roomIdList);

        void onQueryRoomInfoResult(int roomIndex, Result result, String extra);

        void onPlayerJoin(int roomIndex, String rtcUserId, Result result);

        void onPlayerExit(int roomIndex, String rtcUserId, Result result);

        void onPlayerOperate(int roomIndex, String opt);

        void onPlayerInput(InputEventResponse response);
    }

    /**
     * Plain holder with public mutable fields; the constructor stores both values as given.
     */
    class InputEventRequest {
        public String command;
        public String currentText;

        public InputEventRequest(String command, String currentText) {
            this.command = command;
            this.currentText = currentText;
        }
    }

    /**
     * Plain holder passed to onPlayerInput; both fields are public and mutable.
     */
    class InputEventResponse {
        public int roomIndex;
        public String input;

        public InputEventResponse(int roomIndex, String input) {
            this.roomIndex = roomIndex;
            this.input = input;
        }
    }
}
