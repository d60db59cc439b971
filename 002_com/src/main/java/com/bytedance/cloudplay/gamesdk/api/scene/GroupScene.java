/*
 * Contract for joining a group; setSceneListener accepts any Scene.Listener, because of the type
 * argument.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

/**
 * Joining the game's player group.
 */
public interface GroupScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "GroupScene";

    void joinGroup();

    interface SceneListener extends Listener {
        void onJoinResult(Result result);
    }
}
