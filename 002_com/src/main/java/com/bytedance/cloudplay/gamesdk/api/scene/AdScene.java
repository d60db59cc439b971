/*
 * Declares the ad scene of the cloud SDK, found by SCENE_NAME. An ad request, with or without an
 * extra map, returns nothing; AdListener gets the outcomes of requesting an ad and of watching it
 * as separate calls, each with a Result and an extra map.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Map;

/**
 * Rewarded ads shown by the player's client.
 */
public interface AdScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "AdScene";

    void requestAd();

    /**
     * The same request, with a map of extra values passed along.
     */
    void requestAd(Map<String, Object> extra);

    interface AdListener extends Listener {
        /**
         * Called once for the request and once for the watch outcome, each with its own Result.
         */
        void onRequestAdResult(Result result, Map<String, Object> extra);

        void onWatchAdResult(Result result, Map<String, Object> extra);
    }
}
