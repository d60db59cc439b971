package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Set;

/**
 * The cloud game session: leaving it, and what the client supports.
 */
public interface GameScene extends Scene<GameScene.SceneListener> {
    String SCENE_NAME = "GameScene";

    void exitCloud(CallBack<Result> callBack);

    void checkSupportList(CallBack<Set<String>> callback);

    interface SceneListener extends Listener {
    }
}
