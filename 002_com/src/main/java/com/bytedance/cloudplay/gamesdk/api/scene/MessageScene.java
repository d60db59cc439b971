package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * Custom messages between the game in the cloud and the player's client.
 */
public interface MessageScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "MessageScene";

    /**
     * @return the message id that onSendResult reports, or null when nothing was sent
     */
    String sendCloudGameMessage(String message);

    interface SceneListener extends Listener {
        void onReceive(String message, String messageId);

        void onSendResult(int code, String messageId);
    }
}
