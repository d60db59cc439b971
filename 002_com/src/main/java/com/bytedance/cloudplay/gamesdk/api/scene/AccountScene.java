/*
 * Declares the sign-in scene of the cloud SDK, found by SCENE_NAME. requestAuthToken returns
 * nothing; results reach whichever listener type is registered, as a token check with extra data
 * or as a ticket check.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Map;

/**
 * Sign-in of the player through the cloud client.
 */
public interface AccountScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "AccountScene";

    /**
     * Returns nothing; the outcome arrives through a listener below.
     */
    void requestAuthToken();

    /**
     * Gets the Result with the token and a map of extra values.
     */
    interface SceneListener extends Listener {
        void onCheckTokenResult(Result result, String token, Map<String, Object> extra);
    }

    interface TicketListener extends Listener {
        void onCheckTicketResult(Result result, String ticket);
    }
}
