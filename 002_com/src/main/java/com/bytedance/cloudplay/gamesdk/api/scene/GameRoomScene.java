/*
 * Contract for room invites and game-state reports; because it is typed on plain Scene.Listener,
 * setSceneListener accepts any listener, and an implementation must cast it to SceneListener to
 * deliver results.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import org.json.JSONObject;

/**
 * Room invites and the player's presence in a room.
 */
public interface GameRoomScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "GameRoomScene";

    void invite(String roomId, String roomExtra);

    void reportGameState();

    JSONObject getInvitedInfo();

    interface SceneListener extends Listener {
        void onInviteResult(Result result);

        void onGameStateResult(Result result, int expireTime);
    }
}
