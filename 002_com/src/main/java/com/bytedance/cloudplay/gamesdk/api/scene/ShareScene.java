/*
 * Contract for sharing; unlike GroupScene it is typed on its own SceneListener, so
 * setSceneListener needs no cast.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

/**
 * Sharing the game from the player's client.
 */
public interface ShareScene extends Scene<ShareScene.SceneListener> {
    String SCENE_NAME = "ShareScene";

    void share();

    interface SceneListener extends Listener {
        void onShareResult(Result result);
    }
}
