package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.scene.Scene;

/**
 * Scene of the mini apk (the light client); its login-state reply is read by LoginStateCallback.
 */
public class MiniApkSceneImpl implements Scene<Scene.Listener> {
    public static final String SCENE_NAME = "MiniApkScene";

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
    }
}
