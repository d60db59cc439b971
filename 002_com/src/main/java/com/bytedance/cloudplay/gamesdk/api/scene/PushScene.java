/*
 * Contract for sending a DownloadRequest; the listener's result callback receives a
 * DownloadRequest back alongside the Result.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;

/**
 * Pushing an app download to the player's device.
 */
public interface PushScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "PushScene";

    void push(DownloadRequest request);

    interface SceneListener extends Listener {
        void onSendDownloadRequestResult(Result result, DownloadRequest request);
    }
}
